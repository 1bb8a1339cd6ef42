/*
 * Wraps an existing FragmentManager and attaches a PauseHandler to it, so DialogFragmentBase can
 * recognise it and route show and dismiss through that handler. Every overridden FragmentManager
 * method forwards unchanged to the wrapped manager. Transactions, back stack, lookups and saved
 * state therefore all belong to that manager, not to this object. The only addition is
 * getPauseHandler.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

public class DialogFragmentManager extends FragmentManager {

	/**
	 * The real manager; all transactions and fragment lookups go to it.
	 */
	private final FragmentManager fragmentManager;

	/**
	 * Handler that DialogFragmentBase posts its show and dismiss work to; this class only stores
	 * and returns it.
	 */
	private final PauseHandler pauseHandler;

	@Override
	public void addOnBackStackChangedListener(final OnBackStackChangedListener listener) {
		fragmentManager.addOnBackStackChangedListener(listener);
	}

	@Override
	public FragmentTransaction beginTransaction() {
		return fragmentManager.beginTransaction();
	}

	@Override
	public void dump(final String prefix, final FileDescriptor fd, final PrintWriter writer, final String[] args) {
		fragmentManager.dump(prefix, fd, writer, args);
	}

	@Override
	public boolean executePendingTransactions() {
		return fragmentManager.executePendingTransactions();
	}

	@Override
	public Fragment findFragmentById(final int id) {
		return fragmentManager.findFragmentById(id);
	}

	@Override
	public Fragment findFragmentByTag(final String tag) {
		return fragmentManager.findFragmentByTag(tag);
	}

	@Override
	public FragmentManager.BackStackEntry getBackStackEntryAt(final int index) {
		return fragmentManager.getBackStackEntryAt(index);
	}

	@Override
	public int getBackStackEntryCount() {
		return fragmentManager.getBackStackEntryCount();
	}

	@Override
	public Fragment getFragment(final Bundle bundle, final String key) {
		return fragmentManager.getFragment(bundle, key);
	}

	@Override
	public List<Fragment> getFragments() {
		return fragmentManager.getFragments();
	}

	@Override
	public Fragment getPrimaryNavigationFragment() {
		return fragmentManager.getPrimaryNavigationFragment();
	}

	@Override
	public boolean isDestroyed() {
		return fragmentManager.isDestroyed();
	}

	/**
	 * Reports the wrapped manager's saved-state flag, which decides whether a plain commit on it
	 * would throw.
	 */
	@Override
	public boolean isStateSaved() {
		return fragmentManager.isStateSaved();
	}

	@Deprecated
	@Override
	public FragmentTransaction openTransaction() {
		return fragmentManager.openTransaction();
	}

	@Override
	public void popBackStack() {
		fragmentManager.popBackStack();
	}

	@Override
	public void popBackStack(final int id, final int flags) {
		fragmentManager.popBackStack(id, flags);
	}

	@Override
	public void popBackStack(final String name, final int flags) {
		fragmentManager.popBackStack(name, flags);
	}

	@Override
	public boolean popBackStackImmediate() {
		return fragmentManager.popBackStackImmediate();
	}

	@Override
	public boolean popBackStackImmediate(final int id, final int flags) {
		return fragmentManager.popBackStackImmediate(id, flags);
	}

	@Override
	public boolean popBackStackImmediate(final String name, final int flags) {
		return fragmentManager.popBackStackImmediate(name, flags);
	}

	@Override
	public void putFragment(final Bundle bundle, final String key, final Fragment fragment) {
		fragmentManager.putFragment(bundle, key, fragment);
	}

	@Override
	public void registerFragmentLifecycleCallbacks(final FragmentLifecycleCallbacks cb, final boolean recursive) {
		fragmentManager.registerFragmentLifecycleCallbacks(cb, recursive);
	}

	@Override
	public void removeOnBackStackChangedListener(final OnBackStackChangedListener listener) {
		fragmentManager.removeOnBackStackChangedListener(listener);
	}

	@Override
	public Fragment.SavedState saveFragmentInstanceState(final Fragment fragment) {
		return fragmentManager.saveFragmentInstanceState(fragment);
	}

	@Override
	public void unregisterFragmentLifecycleCallbacks(final FragmentLifecycleCallbacks cb) {
		fragmentManager.unregisterFragmentLifecycleCallbacks(cb);
	}

	public PauseHandler getPauseHandler() {
		return pauseHandler;
	}

	/**
	 * Both arguments are stored as given; the wrapped manager must be non-null for any forwarding
	 * call to work.
	 */
	public DialogFragmentManager(final FragmentManager fragmentManager, final PauseHandler pauseHandler) {
		super();
		this.fragmentManager = fragmentManager;
		this.pauseHandler = pauseHandler;
	}
}
