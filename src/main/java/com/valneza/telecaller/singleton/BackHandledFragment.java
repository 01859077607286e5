package com.valneza.telecaller.singleton;

import androidx.fragment.app.Fragment;

/**
 * A fragment that can consume the back press. While started it registers itself with its host
 * activity, which asks it first through onBackPressed.
 */
public abstract class BackHandledFragment extends Fragment {

    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandlerInterface) {
            ((BackHandlerInterface) getActivity()).setSelectedFragment(this);
        }
    }

    public interface BackHandlerInterface {
        void setSelectedFragment(BackHandledFragment backHandledFragment);
    }
}
