package com.privarix.lodggapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmargomez.typer.Typer;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.adapters.owners.AddressListAdapter;
import com.privarix.lodggapp.models.Estimate;

import java.util.ArrayList;
import java.util.List;

public class AddressDialog extends DialogFragment implements AddressListAdapter.ViewClickListener {
    /**
     * Estimates travel in the arguments Bundle under the key "estimates" so they are kept when the
     * fragment is re-created. onCreateDialog reads the same key.
     */
    public static AddressDialog newInstance(ArrayList<Estimate> estimates) {
        Bundle args = new Bundle();
        AddressDialog fragment = new AddressDialog();
        args.putParcelableArrayList("estimates",estimates);
        fragment.setArguments(args);
        return fragment;
    }

    /* The activity that creates an instance of this dialog fragment must
          * implement this interface in order to receive event callbacks.
          * Each method passes the DialogFragment in case the host needs to query it. */
    public interface AddressDialogListener {
        public void onDialogItemClick(DialogFragment dialog, Estimate currentEstimate);
    }

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Typeface font;


    private List<Estimate> estimates;
    // Use this instance of the interface to deliver action events
    private AddressDialogListener mListener;

    // Override the Fragment.onAttach() method to instantiate the AddressDialogListener
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the AddressDialogListener so we can send events to the host
            mListener = (AddressDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AddressDialogListener");
        }
    }

    // Use the Builder class for convenient dialog construction
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.address_dialog_layout, null);
        font = Typer.set(getContext()).getFont("Roboto-Medium.ttf");
        TextView textView = (TextView)v.findViewById(R.id.dialog_head);
        textView.setTypeface(font);
        mRecyclerView = (RecyclerView)v.findViewById(R.id.address_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
         // Reads the list stored by newInstance. The adapter reports taps back through this
         // fragment's onViewClick.
         estimates = getArguments().getParcelableArrayList("estimates");
         mAdapter = new AddressListAdapter(estimates,getActivity(),this);
        mRecyclerView.setAdapter(mAdapter);
        // Not cancelable, so a back press or a tap outside the dialog does not dismiss it.
        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setView(v)
                .create();
    }

    @Override
    public void onViewClick(View view, Estimate currentEstimate) {
        // Forwards the tapped estimate, together with this dialog, to the host captured in
        // onAttach. onAttach throws unless the host implements the listener, so mListener is set
        // by the time a tap arrives.
        mListener.onDialogItemClick(AddressDialog.this, currentEstimate);
    }
}
