// Stand-in for Facebook SDK 3.x com.facebook.widget.LoginButton (a sign-in service, not served by any registry
// here): a Button for layouts that opens a new active session with the read permissions set on it, or closes the
// open one.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

	private Fragment mFragment;
	private List<String> mReadPermissions = new ArrayList<String>();

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setFragment(Fragment fragment) {
		mFragment = fragment;
	}

	public void setReadPermissions(List<String> permissions) {
		mReadPermissions = permissions;
	}

	private void init() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					session.close();
				} else {
					session = new Session(getContext());
					Session.setActiveSession(session);
					session.openForRead(new Session.OpenRequest(mFragment).setPermissions(mReadPermissions));
				}
				updateText();
			}
		});
		updateText();
	}

	private void updateText() {
		Session session = Session.getActiveSession();
		setText(session != null && session.isOpened() ? "Log out" : "Log in");
	}
}
