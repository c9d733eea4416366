/*
 * Edits a group's name. The name and id passed in as extras prefill the field. Save sends the
 * trimmed new name through ApiFunctionUpdateGroup and closes with result 301. Cancel closes with
 * RESULT_CANCELED. Saving unchanged text does nothing, and the screen stays open.
 */
package app.android.myhappy.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.myhappy.R;

import utils.ApiFunctionUpdateGroup;

import view.ButtonPlus;
import view.EditTextPlus;

public class ChangeGroupNameActivity extends Activity{
    private String TAG = getClass().getName().toString();
    private EditTextPlus editTextPlusGroupName;
    private ButtonPlus buttonPlusCancel, buttonPlusSave;
    /**
     * Stays 0 when no extras arrive, and getInt also gives 0 when the "groupId" key is absent.
     */
    private int groupId = 0;
    private String groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_group_name);
        setItems();
    }

    private void setItems(){
        editTextPlusGroupName = (EditTextPlus)findViewById(R.id.edittext_change_group_name_activity);
        buttonPlusCancel = (ButtonPlus)findViewById(R.id.button_change_group_name_activity_cancel);
        buttonPlusSave = (ButtonPlus)findViewById(R.id.button_change_group_name_activity_save);
        buttonPlusCancel.setBackground(null);
        buttonPlusSave.setBackground(null);
        buttonPlusCancel.setOnClickListener(buttonPlusCancelClick);
        buttonPlusSave.setOnClickListener(buttonPlusSaveClick);
        Bundle bundle = getIntent().getExtras();
        // Without extras, groupName stays null, so any text counts as changed when Save is
        // pressed.
        if(bundle != null){
            groupName = bundle.getString("groupName");
            groupId = bundle.getInt("groupId");
            editTextPlusGroupName.setText(groupName);
        }
    }

    private View.OnClickListener buttonPlusCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent returnIntent = new Intent(ChangeGroupNameActivity.this, CentralActivity.class);
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    };

    private View.OnClickListener buttonPlusSaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The comparison uses the untrimmed text. For example, "Team " against "Team" counts
            // as a change, and "Team" is what gets sent.
            if(!editTextPlusGroupName.getText().toString().equals(groupName)){
                // Length is checked after trimming, so text of only spaces is not sent.
                if(editTextPlusGroupName.getText().toString().trim().length() > 0){
                    ApiFunctionUpdateGroup functionUpdateGroup = new ApiFunctionUpdateGroup(ChangeGroupNameActivity.this,
                            groupId, editTextPlusGroupName.getText().toString().trim());
                    // The result is set and the activity finished without checking what
                    // updateGroup returns.
                    functionUpdateGroup.updateGroup();
                    Intent returnIntent = new Intent();
                    // result code telling the caller the name was changed
                    setResult(301, returnIntent);
                    finish();
                }else{
                    Toast.makeText(ChangeGroupNameActivity.this, getString(R.string.fill_all_data), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
