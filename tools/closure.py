#!/usr/bin/env python3
"""Gradle-style (highest version wins) closure of Android deps from POMs in ~/.m2.
Usage: closure.py g:a:v ... [-g:a ...]  -> prints the flattened <dependency> list + report
(-g:a leaves that artifact and what only it brings out of the closure)."""
import os, re, sys, subprocess, xml.etree.ElementTree as ET
from concurrent.futures import ThreadPoolExecutor
REPO=os.path.expanduser('~/.m2/repository')
NS='{http://maven.apache.org/POM/4.0.0}'
def vkey(v):
    parts=re.split(r'[.\-]',v); k=[]
    for p in parts:
        if p.isdigit(): k.append((1,int(p),''))
        else: k.append((0,0,p))
    # release > prerelease
    return k+[(0.5,0,'')]
def pompath(g,a,v): return f"{REPO}/{g.replace('.','/')}/{a}/{v}/{a}-{v}.pom"
def fetch(gavs):
    miss=[x for x in gavs if not os.path.exists(pompath(*x))]
    def get(x):
        subprocess.run(['mvn','-q','-B','dependency:get',f'-Dartifact={x[0]}:{x[1]}:{x[2]}:pom','-Dtransitive=false'],capture_output=True)
    with ThreadPoolExecutor(8) as ex: list(ex.map(get,miss))
cache={}
def pom(g,a,v):
    if (g,a,v) in cache: return cache[(g,a,v)]
    p=pompath(g,a,v)
    if not os.path.exists(p): fetch([(g,a,v)])
    if not os.path.exists(p): cache[(g,a,v)]=None; return None
    t=ET.parse(p).getroot()
    def txt(e,n):
        x=e.find(NS+n); return x.text.strip() if x is not None and x.text else None
    props={}
    pr=t.find(NS+'properties')
    if pr is not None:
        for c in pr: props[c.tag.replace(NS,'')]=(c.text or '').strip()
    def sub(s):
        return re.sub(r'\$\{([^}]+)\}',lambda m: props.get(m.group(1),m.group(0)),s) if s else s
    deps=[]; cons=[]
    d=t.find(NS+'dependencies')
    if d is not None:
        for e in d.findall(NS+'dependency'):
            sc=txt(e,'scope') or 'compile'
            if sc in('test','provided','system'): continue
            if txt(e,'optional')=='true': continue
            deps.append((txt(e,'groupId'),txt(e,'artifactId'),sub(txt(e,'version') or '').strip('[]').split(',')[0],txt(e,'type')))
    dm=t.find(NS+'dependencyManagement')
    if dm is not None and dm.find(NS+'dependencies') is not None:
        for e in dm.find(NS+'dependencies').findall(NS+'dependency'):
            if txt(e,'type')=='pom': continue
            cons.append((txt(e,'groupId'),txt(e,'artifactId'),sub(txt(e,'version') or '').strip('[]').split(',')[0]))
    r=dict(packaging=txt(t,'packaging') or 'jar',deps=deps,cons=cons)
    cache[(g,a,v)]=r; return r
sel={}; drop=set()
for s in sys.argv[1:]:
    if s.startswith('-'): drop.add(tuple(s[1:].split(':'))); continue
    g,a,v=s.split(':'); sel[(g,a)]=v
pinned=dict(sel)  # direct deps stay as given
while True:
    changed=False
    want={}
    fetch([(g,a,v) for (g,a),v in sel.items()])
    for (g,a),v in list(sel.items()):
        p=pom(g,a,v)
        if not p: continue
        for dg,da,dv,dt in p['deps']:
            if not dv: continue
            k=(dg,da)
            if k in drop: continue
            if k not in sel or (k not in pinned and vkey(dv)>vkey(sel[k])): sel[k]=dv; changed=True
    for (g,a),v in list(sel.items()):
        p=pom(g,a,v)
        if not p: continue
        for cg,ca,cv in p['cons']:
            k=(cg,ca)
            if k in sel and k not in pinned and cv and vkey(cv)>vkey(sel[k]): sel[k]=cv; changed=True
    if not changed: break
SKIP={('org.jetbrains.kotlin',x) for x in ('kotlin-stdlib','kotlin-stdlib-common','kotlin-stdlib-jdk7','kotlin-stdlib-jdk8')}
typeless=[]
for (g,a),v in sorted(sel.items()):
    p=pom(g,a,v)
    if not p: print(f"<!-- MISSING POM {g}:{a}:{v} -->"); continue
    for dg,da,dv,dt in p['deps']:
        if (dg,da) in drop: continue
        if (dg,da) not in sel: continue
        q=pom(dg,da,sel[(dg,da)])
        if q and q['packaging']=='aar' and dt!='aar': typeless.append(((g,a),(dg,da)))
print("<!-- closure: %d artifacts -->"%len(sel))
for (g,a),v in sorted(sel.items()):
    p=pom(g,a,v); t=p['packaging'] if p else '?'
    if (g,a) in SKIP: continue
    exs='<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
    ty='' if t in ('jar','bundle','pom') else f'<type>{t}</type>'
    print(f'      <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{ty}{exs}</dependency>')
print("<!-- typeless AAR refs (parent -> child): -->")
for par,c in typeless: print(f"<!--   {par[0]}:{par[1]} -> {c[0]}:{c[1]} -->")
