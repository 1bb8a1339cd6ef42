// Stand-in for android.support.v4.preference.PreferenceFragment, a support-v4 port of the platform's
// PreferenceFragment that was never part of the published support library: a support Fragment that shows a
// PreferenceScreen in a ListView, built on android.preference.PreferenceManager. The manager's
// package-private members that the fragment needs are reached through reflection.
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceFragment extends Fragment {
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a bare ListView with the list id, built in code, whereas the platform's
        // PreferenceFragment inflates a layout that holds its list.
        list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
        invoke("dispatchActivityStop", new Class<?>[0]);
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        invoke("dispatchActivityDestroy", new Class<?>[0]);
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    /** Shows the screen in this fragment's list; the manager's lookups then find its preferences. */
    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        if ((Boolean) invoke("setPreferences", new Class<?>[]{PreferenceScreen.class}, preferenceScreen)
                && preferenceScreen != null) {
            // Binding here runs at once; the platform's PreferenceFragment instead posts the bind
            // as a message to its handler.
            bindPreferences();
        }
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) invoke("getPreferenceScreen", new Class<?>[0]);
    }

    public ListView getListView() {
        return list;
    }

    private void bindPreferences() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null && list != null) {
            preferenceScreen.bind(list);
        }
    }

    private Object invoke(String name, Class<?>[] types, Object... args) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(preferenceManager, args);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException("PreferenceManager." + name + " is not available", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
