/*
 * Base fragment that restores saved fields, builds its view and wires annotated views through
 * AndroidAutowire, then hands control to the subclass hook. The view comes from the superclass if
 * it supplies one, otherwise from a layout resource found by annotation. Saved fields are written
 * back in onSaveInstanceState. FragmentBase.class is passed as the boundary class in every
 * autowire call. The manager and application accessors need an attached activity.
 */
package com.obvovan.mfc.brprint.v2.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;

public abstract class FragmentBase extends Fragment {
  public static final String EXTRA_SERIALIZE_UUID = "extra.uuid";

  /**
   * Runs only after the views are autowired, so subclasses can use wired view fields here. It is
   * skipped when no layout is found.
   */
  protected abstract void onCreateViewAfterAutowire(Bundle savedInstanceState);

  protected View contentView;

  /**
   * Call this instead of {@link Fragment#getFragmentManager()} when you use support library fragment types (
   * {@link android.support.v4.app.FragmentManager}).
   */
  public FragmentManager getSupportFragmentManager() {
    // getActivity() is null before attach and after detach, so calling this then throws a
    // NullPointerException.
    return getActivity().getSupportFragmentManager();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Preconditions.checkNotNull(inflater);
    // Runs before the view is built, so the subclass hook already sees the restored field values.
    AndroidAutowire.loadFieldsFromBundle(savedInstanceState, this, FragmentBase.class);
    contentView = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView == null) {
      int layoutId = AndroidAutowire.getLayoutResourceByAnnotation(this, getActivity(), FragmentBase.class);
      // Zero is not a valid resource id, so no layout was found. The fragment then has no view,
      // and neither autowiring nor the subclass hook runs.
      if (layoutId == 0) return null;
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      contentView = inflater.inflate(layoutId, container, false);
    }
    autowireViews(contentView);
    onCreateViewAfterAutowire(savedInstanceState);
    return contentView;
  }

  protected void autowireViews(View view) {
    AndroidAutowire.autowireFragment(this, FragmentBase.class, view, getActivity());
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    AndroidAutowire.saveFieldsToBundle(outState, this, FragmentBase.class);
  }

  /**
   * Throws with a message naming whichever of the activity or the application was null, then casts
   * the application to TheApp.
   */
  public TheApp getApplicationContext() {
    return (TheApp) Preconditions.checkNotNull(
        Preconditions.checkNotNull(
            super.getActivity(),
            "getActivity()=null"
        ).getApplication(),
        "getApplication()=null"
    );
  }

}
