/*
 * Base class for fragments that inflate a subclass layout. Each time the view is created, it
 * writes the fragment title into the host activity's custom_title_mid view and shows a
 * non-cancelable loading dialog. Subclasses end the wait with endProgressDialog.
 */
package com.galravia.orchard.decoratelive;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class BaseFragment extends Fragment {

    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        View view = inflater.inflate(getFragmentLayout(), container, false); //绑定布局
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initTitle();
        startProgressDialog();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initTitle () {
        // The host window must contain custom_title_mid, as installed by BaseActivity or
        // MainActivity; otherwise the lookup returns null.
        TextView titleTextView = (TextView) getActivity().findViewById(R.id.custom_title_mid);
        titleTextView.setText(getTitle());
    }

    protected void startProgressDialog() {
        // Each call replaces the field, so endProgressDialog dismisses only the most recent
        // dialog.
        progressDialog = DialogFactory.createProgressDialog(this.getActivity());
        progressDialog.setMessage("正在加载...");
        progressDialog.show();
    }

    protected void endProgressDialog() {
        progressDialog.dismiss();
    }

    protected abstract int getFragmentLayout();

    protected abstract String getTitle();
}
