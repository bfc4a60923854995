package com.zalralin.justmapme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * A confirm/cancel dialog whose title, text and button labels are string resource ids. The host
 * must implement GenericDialogListener.
 */
public class GenericDialog extends DialogFragment {
	/**
	 * Both overloads set the listener, so older and newer attach paths behave the same.
	 */
	@Override
	public void onAttach(Context context){
        super.onAttach(context);
        try {
            mListener = (GenericDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement GenericDialogListener");
        }
    }


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			mListener = (GenericDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement GenericDialogListener");
		}

	}


	/**
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it.
	 */
	public interface GenericDialogListener {
		void onGenericDialogPositiveClick(DialogFragment dialog);
		void onGenericDialogNegativeClick(DialogFragment dialog);
	}

	// Use this instance of the interface to deliver action events
	private GenericDialogListener mListener;

	/**
	 * All four ids are put in arguments, so an instance re-created by the system reads them back
	 * in onCreateDialog.
	 */
	public static GenericDialog newInstance(int title, int infoText, int positiveButtonText, int negativButtonText) {
		GenericDialog frag = new GenericDialog();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("infoText", infoText);
		args.putInt("positiveButtonText", positiveButtonText);
		args.putInt("negativButtonText", negativButtonText);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * The listener is told before the dismiss.
	 */
	private void success(){
		mListener.onGenericDialogPositiveClick(GenericDialog.this);
		GenericDialog.this.dismiss();
	}


	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		setTitelResId(args.getInt("title"));
		setTextResId(args.getInt("infoText"));
		setPositiveButtonTextResId(args.getInt("positiveButtonText"));
		setNegativButtonTextResId(args.getInt("negativButtonText"));
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView =inflater.inflate(R.layout.generic_dialog, null);
		TextView lblTitel = (TextView)rootView.findViewById(R.id.lbl_titel);
		// getString needs a valid id and throws Resources.NotFoundException for 0.
		lblTitel.setText(getString(this.titelResId));

		TextView infoText =(TextView)rootView.findViewById(R.id.info_txt);
		infoText.setText(getString(this.textResId));
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(rootView)

		.setPositiveButton(positiveButtonTextResId, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   success();
               }
           })
           .setNegativeButton(negativButtonTextResId, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                       // This mirrors success(): it notifies the listener first, then dismisses.
                       mListener.onGenericDialogNegativeClick(GenericDialog.this);
                       GenericDialog.this.dismiss();
               }
           });
        return builder.create();
    }

	private int titelResId;

	public int getTitelResId() {
		return titelResId;
	}

	private void setTitelResId(int titelResId) {
		this.titelResId = titelResId;
	}

	private int textResId;

	public int getTextResId() {
		return textResId;
	}

	private void setTextResId(int textResId) {
		this.textResId = textResId;
	}

	private int positiveButtonTextResId;

	public int getPositiveButtonTextResId() {
		return positiveButtonTextResId;
	}

	private void setPositiveButtonTextResId(int positiveButtonTextResId) {
		this.positiveButtonTextResId = positiveButtonTextResId;
	}

	private int negativButtonTextResId;

	public int getNegativButtonTextResId() {
		return negativButtonTextResId;
	}

	private void setNegativButtonTextResId(int negativButtonTextResId) {
		this.negativButtonTextResId = negativButtonTextResId;
	}

}
