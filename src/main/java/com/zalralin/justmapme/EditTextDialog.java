package com.zalralin.justmapme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * JustMapMe is location sharing and location tracking system <br>
 * Shows a dialog to input a new SMS
 */
public class EditTextDialog  extends DialogFragment implements TextView.OnEditorActionListener {
  private EditText mEditText;

  public interface EditDialogListener {
    void onDialogPositiveClick(DialogFragment dialog, String edittext);
    void onDialogNegativeClick(DialogFragment dialog);

  }

  // Use this instance of the interface to deliver action events
  private EditDialogListener mListener;

  // Override the Fragment.onAttach() method to instantiate the EditDialogListener
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Verify that the host activity implements the callback interface
    try {
      // Instantiate the EditDialogListener so we can send events to the host
      mListener = (EditDialogListener) context;
    } catch (ClassCastException e) {
      // The context doesn't implement the interface, throw exception
      throw new ClassCastException(context.toString()
              + " must implement EditDialogListener");
    }
  }

  /**
   * Both onAttach overloads assign the listener. Either one fails fast if the host does not
   * implement EditDialogListener.
   */
  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    try {
       mListener = (EditDialogListener)activity;

    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement EditDialogListener");
    }
  }

  public static EditTextDialog newInstance(int title)
  {
    EditTextDialog editTextDialog = new EditTextDialog();
    Bundle args = new Bundle();
    args.putInt("title", title);
    editTextDialog.setArguments(args);
    return editTextDialog;
  }


  /**
   * The listener receives the current text, possibly empty, before the dialog is dismissed.
   */
  private void success() {
    mListener.onDialogPositiveClick(this,mEditText.getText().toString());
    dismiss();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    LayoutInflater inflater = getActivity().getLayoutInflater();
    // Inflated without a parent because the AlertDialog supplies the container through setView.
    View view = inflater.inflate(R.layout.edit_text_dialog, null);
    mEditText = (EditText) view.findViewById(R.id.txt_edit);
    // The field starts with the stored emergency SMS text.
    String sms  = SettingsFragment.getPreferencesEmergencySmsText(getActivity());
    mEditText.setText(sms);
    mEditText.requestFocus();
    // The keyboard's send action answers in onEditorAction, as the send button does.
    mEditText.setOnEditorActionListener(this);

    builder.setView(view)
            .setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                success();
              }
            })
            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                // Cancel only dismisses the dialog, and the listener is not notified.
                EditTextDialog.this.dismiss();
              }
            });
    return builder.create();
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only the IME send action is consumed. Returning false lets other actions keep their default
    // handling.
    if (EditorInfo.IME_ACTION_SEND == actionId) {
      // Return input text to activity
      success();
      return true;
    }
    return false;
  }
}
