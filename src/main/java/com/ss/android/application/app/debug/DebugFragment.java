/*
 * Builds the debug page: a vertical RecyclerView of DebugAdapter rows with dividers, plus a
 * GoogleSignInManager that the adapter receives. The manager is set up against the host activity
 * when the view is created, gets the activity results in onActivityResult, and is released in
 * onDestroyView. At each of these three steps a missing Play services install only prints a stack
 * trace, so the page still shows.
 */
package com.ss.android.application.app.debug;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.ss.android.application.app.widget.divider.ListDividerDecoration;
import com.ss.android.application.social.GoogleSignInManager;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.utils.kit.Logger;

/**
 * Fragment of {@link DebugActivity}.
 */
public class DebugFragment extends PageFragment {
  private View view;
  private RecyclerView recyclerView;
  private DebugAdapter adapter;
  private GoogleSignInManager signInHelper;

  @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.debug_fragment, container, false);

    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    adapter = new DebugAdapter(getContext());
    signInHelper = new GoogleSignInManager(getContext());

    try {
      // Runs before the manager is given to the adapter, and the adapter still gets the manager
      // when this setup throws.
      signInHelper.initWithAutoManage(getActivity(), null, null);
      signInHelper.setFragment(this);
    } catch (GooglePlayServicesNotAvailableException e) {
      e.printStackTrace();
    }

    adapter.setSignInManager(signInHelper);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));

    return view;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    try {
      // The callback only logs: a successful result's account email goes to the info log, and any
      // other result logs its status as an error.
      signInHelper.handleActivityResult(requestCode, resultCode, data,
          new GoogleSignInManager.SignInCallback() {
            @Override public void onResult(GoogleSignInResult result) {
              if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                Logger.i(GoogleSignInManager.TAG, acct.getEmail() + " login in google");
              } else {
                Logger.e(GoogleSignInManager.TAG, "Login Failed: " + result.getStatus().toString());
              }
            }
          });
    } catch (GooglePlayServicesNotAvailableException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    try {
      // Pairs with initWithAutoManage in onCreateView, so each view creation is matched by one
      // release against the same activity.
      signInHelper.stopAutoManage(getActivity());
    } catch (GooglePlayServicesNotAvailableException e) {
      e.printStackTrace();
    }
  }
}
