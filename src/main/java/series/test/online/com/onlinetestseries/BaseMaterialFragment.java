/*
 * Gives every screen the same lifecycle path. onCreateView turns on the options menu when
 * isShowOverFlowMenu allows it, inflates getFragmentLayout(), wraps the view in the holder from
 * createFragmentViewHolder and calls onFragmentViewHolderCreated, which passes a saved Bundle on
 * to onRestoreInstanceState. Saving goes the other way, through the onSaveInstanceState overload
 * that takes the holder. The stored title and navigation icon are applied to the activity in
 * onResume, because they may be set before the fragment is attached.
 */
package series.test.online.com.onlinetestseries;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Base of every screen: inflates getFragmentLayout(), wraps it in the holder from
 * createFragmentViewHolder and hands that to onFragmentViewHolderCreated. It also keeps the screen's
 * title and navigation icon, a loading dialog and the back stack of MainActivity's container.
 */
public abstract class BaseMaterialFragment extends Fragment {

    /**
     * Set in onCreateView and read by getFragmentViewHolder and by the save step; null until a
     * view has been created.
     */
    private BaseFragmentViewHolder fragmentViewHolder;
    private String title;
    /**
     * Stays 0 until setNavigationIcon is called; onResume only compares it with -1.
     */
    private int navigationIcon;
    private ProgressDialog loadingDialog;

    public static class BaseFragmentViewHolder {
        private final View view;

        public BaseFragmentViewHolder(View view) {
            this.view = view;
        }

        public View getViewById(int id) {
            return view.findViewById(id);
        }
    }

    public abstract int getFragmentLayout();

    public BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new BaseFragmentViewHolder(view);
    }

    protected boolean isShowOverFlowMenu() {
        return false;
    }

    /**
     * Subclasses that override this should call super, or a saved state no longer reaches
     * onRestoreInstanceState.
     */
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            onRestoreInstanceState(viewHolder, savedInstanceState);
        }
    }

    protected void onRestoreInstanceState(BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(BaseFragmentViewHolder viewHolder, Bundle outState) {
    }

    public BaseFragmentViewHolder getFragmentViewHolder() {
        return fragmentViewHolder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(isShowOverFlowMenu());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getFragmentLayout(), container, false);
        fragmentViewHolder = createFragmentViewHolder(view);
        onFragmentViewHolderCreated(fragmentViewHolder, savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a title that setTitle could only store while getActivity() was null.
        if (title != null) {
            setTitle(title);
        }
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // The up arrow shows only when something lies below this screen. A screen pushed
                // over the root by addToBackStack gives a count of 1 and shows it; the root alone
                // gives 0.
                actionBar.setDisplayHomeAsUpEnabled(navigationIcon != -1 && getFragmentManager().getBackStackEntryCount() > 0);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveInstanceState(fragmentViewHolder, outState);
    }

    /**
     * Shown as the activity's title; kept until the fragment is attached when called earlier.
     */
    public void setTitle(String title) {
        this.title = title;
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * -1 hides the up arrow that a screen opened on top of another shows.
     */
    public void setNavigationIcon(int navigationIcon) {
        this.navigationIcon = navigationIcon;
    }

    public void showLoadingDialog(Context context, String message) {
        // Dismisses an earlier dialog first, so a second call cannot leave the old one on screen
        // with nothing left to close it.
        hideLoadingDialog();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Replaces the screen in MainActivity's container and keeps the old one on the back stack.
     */
    public static void addToBackStack(Context context, BaseMaterialFragment fragment) {
        // With any other Context nothing happens and the screen is not shown.
        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    public void popBackStack(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }
}
