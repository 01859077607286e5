#!/usr/bin/env python3
"""Rewrites old support-library class names in a jar's classes to their AndroidX names, in place,
as Jetifier does for Gradle. Only the classes that served pre-AndroidX libraries here use are
mapped; any other android/support/ name left is reported. Usage: jetify.py <jar>..."""
import struct, sys, zipfile, os

MAP = [  # (old prefix, new prefix), as internal names
    (b'android/support/annotation/', b'androidx/annotation/'),
    (b'android/support/v4/view/ViewCompat', b'androidx/core/view/ViewCompat'),
    (b'android/support/v4/view/MotionEventCompat', b'androidx/core/view/MotionEventCompat'),
    (b'android/support/v4/view/VelocityTrackerCompat', b'androidx/core/view/VelocityTrackerCompat'),
    (b'android/support/v4/widget/ScrollerCompat', b'androidx/core/widget/ScrollerCompat'),
    (b'android/support/v7/widget/RecyclerView', b'androidx/recyclerview/widget/RecyclerView'),
]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}

def rewrite(cls):
    """Returns the class with its constant pool's UTF-8 entries mapped, or None if unchanged."""
    count = struct.unpack('>H', cls[8:10])[0]
    out, pos, i, changed = [cls[:10]], 10, 1, False
    while i < count:
        tag = cls[pos]
        if tag == 1:
            n = struct.unpack('>H', cls[pos + 1:pos + 3])[0]
            s = cls[pos + 3:pos + 3 + n]
            t = s
            for old, new in MAP:
                t = t.replace(old, new)
            if t != s:
                changed = True
            out.append(bytes([1]) + struct.pack('>H', len(t)) + t)
            pos += 3 + n
        else:
            size = SIZES[tag]
            out.append(cls[pos:pos + 1 + size])
            pos += 1 + size
            if tag in (5, 6):
                i += 1
        i += 1
    out.append(cls[pos:])
    return b''.join(out) if changed else None

for jar in sys.argv[1:]:
    with zipfile.ZipFile(jar) as z:
        entries = [(info, z.read(info)) for info in z.infolist()]
    done = []
    for idx, (info, data) in enumerate(entries):
        if info.filename.endswith('.class') and b'android/support/' in data:
            new = rewrite(data)
            if new is not None:
                entries[idx] = (info, new)
                done.append(info.filename)
            if b'android/support/' in (new or data):
                print(f'jetify: {jar}: {info.filename} still names android/support/ classes', file=sys.stderr)
    if done:
        tmp = jar + '.tmp'
        with zipfile.ZipFile(tmp, 'w', zipfile.ZIP_DEFLATED) as z:
            for info, data in entries:
                z.writestr(info, data)
        os.replace(tmp, jar)
        print(f'jetify: {os.path.basename(os.path.dirname(jar))}: {len(done)} classes mapped to AndroidX')
