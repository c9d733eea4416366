/*
 * Shows a full-screen dialog confirming that the user leaves a group. Exit starts a background
 * task that passes a one-item list with this user's xmpp id, the group id, false and the group
 * xmpp id to ApiFunctionUpdateGroup.updateGroupList. The dialog then dismisses at once without
 * waiting for the task, while cancel only dismisses.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.myhappy.R;

import java.util.ArrayList;

import utils.ApiFunctionUpdateGroup;

public class ExitGroupDialog extends Dialog {
	
	private String xmppId = "";
	private String groupXmppId = "";
	private int groupId = 0;

	public ExitGroupDialog(Context context, String xmppId, int groupId, String groupXmppId) {
		super(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		setContentView(R.layout.exit_group_dialog);

		this.xmppId = xmppId;
		this.groupId = groupId;
		this.groupXmppId = groupXmppId;

		ButtonPlus exitGroup = (ButtonPlus) findViewById(R.id.button_exit_group);
		LinearLayout cancel = (LinearLayout) findViewById(R.id.linear_layout_cancel);

		exitGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task is an inner class, so it keeps this dialog and its context reachable
				// after dismiss until doInBackground returns.
				new UpdateGroupMembersAsyncTask().execute();
				dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}



	private class UpdateGroupMembersAsyncTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// The result is thrown away and there is no onPostExecute, so the user gets no
			// feedback either way.
			ArrayList<String> xmppIds = new ArrayList<String>();
			xmppIds.add(xmppId);
			ApiFunctionUpdateGroup.updateGroupList(getContext(), xmppIds, groupId, false, groupXmppId);
			return null;
		}
	}
	
}
