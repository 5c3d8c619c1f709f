/*
 * Forwards this support Fragment's lifecycle, view creation, visibility hint, activity and
 * permission results and refresh requests to one TaskListController built around the fragment.
 * Each override goes through getTd, which creates the controller on first use, and most call super
 * before handing the event on. Subclasses provide the item limit, an image loader and callbacks
 * for errors, refresh counts and login expiry.
 */
package com.ixtario.task.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtario.task.ul.PluginMidWare;
import com.ixtario.task.util.TaskListController;

public abstract class TaskFragment extends Fragment {
    private TaskListController delegate;

    /**
     * Creation is synchronized on the fragment so concurrent first calls still share a single
     * controller; whichever callback runs first creates it.
     */
    public TaskListController getTd() {
        synchronized (this) {
            if (null == delegate) {
                delegate = new TaskListController(this);
            }
            return delegate;
        }
    }

    public abstract int getItemsLimit();

    public abstract ImageLoader getImageLoader();
    
    public abstract void onError(int type, int code, String msg);

    public abstract void onRefreshed(int count);

    public abstract void onLoginExpired();

    private PluginMidWare pluginMidWare = new PluginMidWare();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout comes entirely from the controller.
        return getTd().onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        getTd().onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        getTd().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getTd().onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        getTd().onStart();

    }


    @Override
    public void onStop() {
        super.onStop();
        getTd().onStop();

    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        getTd().setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getTd().onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getTd().onAttach(context);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getTd().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getTd().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        Boolean show = getTd().shouldShowRequestPermissionRationale(permission);
        // When the controller returns null the framework's default is used; otherwise its answer
        // is returned as is.
        return null == show ? super.shouldShowRequestPermissionRationale(permission) : show.booleanValue();
    }

    /**
     * Returns false for every task by default; subclasses can override it.
     */
    public boolean onTaskFinished(long taskId, String packageName, String url) {
        return false;
    }

    /**
     * Public entry for reloading the list, handled by the controller.
     */
    public void refresh() {
        getTd().refresh();
    }
}
