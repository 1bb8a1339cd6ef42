/*
 * Base fragment that builds its view either through the superclass or from a layout resource found
 * by annotation, then wires the views and hands off to subclasses through initViews. The saved
 * state bundle goes to AndroidAutowire.loadFieldsFromBundle before the view is built, and
 * onSaveInstanceState calls the matching saveFieldsToBundle with the same class scope. It also
 * gives typed access to the application object and to the host activity's fragment manager.
 */
package com.obvovan.mfc.brprint.v2.ui.base;

import validation.Checks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvovan.mfc.brprint.TheApp;
import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;

public abstract class BaseFragment extends Fragment {

  /**
   * Root view returned from onCreateView; stays null when the superclass returns none and no
   * layout resource is found.
   */
  protected View view;

  protected void autowireViews(View view) {
    AndroidAutowire.autowireFragment(this, BaseFragment.class, view, getActivity());
  }

  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container,
                           final Bundle savedInstanceState) {
    final LayoutInflater inf = Checks.requireNonNull(inflater);
    AndroidAutowire.loadFieldsFromBundle(savedInstanceState, BaseFragment.this, BaseFragment.class);
    view = super.onCreateView(inflater, container, savedInstanceState);
    if (view == null) {
      final int layoutRes = AndroidAutowire.getLayoutResourceByAnnotation(this, getActivity(), BaseFragment.class);
      // A zero resource id means no layout is declared, so the method returns null and neither
      // autowireViews nor initViews runs.
      if (layoutRes == 0) {
        return null;
      }
      view = inf.inflate(layoutRes, container, false);
    }
    autowireViews(view);
    // Runs after wiring, so subclasses can already use the wired views here.
    initViews(savedInstanceState);
    return view;
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    AndroidAutowire.saveFieldsToBundle(outState, BaseFragment.this, BaseFragment.class);
  }

  public TheApp getTheApp() {
    // Both lookups go through Checks.checkNotNull with a message naming the null call, and the
    // application is then cast to TheApp.
    FragmentActivity activity = Checks.checkNotNull(super.getActivity(), "getActivity()=null");
    return (TheApp) Checks.checkNotNull(activity.getApplication(), "getApplication()=null");
  }

  protected abstract void initViews(Bundle savedInstanceState);

  public FragmentManager getSupportFragmentManager() {
    return getActivity().getSupportFragmentManager();
  }
}
