/*
 * First-launch screen that takes an email and lets the user continue only with an accepted
 * address. checkEmail does a format check, then a local domain match, then a server check through
 * PelsaniaApiUtils in a BgTask behind a progress dialog. Success calls
 * WelcomeCallbacks.onWelcomeContinue, and every outcome except a connection failure is recorded as
 * Konotor user metadata. init must supply the listener before the user can continue.
 */
package com.pelsania.cronoapp;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsania.common.thread.BgTask;
import com.pelsania.cronoapp.konotor.KonoConst;
import com.pelsania.cronoapp.tools.Roboto;
import com.pelsania.services.api.PelsaniaCloudException;
import com.pelsania.services.utils.PelsaniaApiUtils;
import com.demach.konotor.Konotor;

import java.util.Locale;

public class WelcomeFragment extends Fragment {
	private View mView;
	private WelcomeCallbacks mListener;
	
	/**
	 * Address that skips both the format check and the domain check.
	 */
	private static final String HARDCODED_EMAIL = "tester@demo.example";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.welcome_fragment, container, false);
		
		Button continueButton = (Button) mView.findViewById(R.id.continueButton);
		continueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkEmail();	
			}
		});
		EditText editText = (EditText) mView.findViewById(R.id.emailView);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Hides the keyboard on Done but returns false, so the editor's own Done handling
				// still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					closeKeyboard();
					handled = false;
				}
				return handled;
			}
		});
		
        Roboto.toRobotoRegular((ViewGroup)mView);
		
		// Sets the window's soft-input mode so the keyboard starts hidden.
		closeKeyboard();
		
		return mView;
	}
	
	public void init(WelcomeCallbacks listener){
		this.mListener = listener;
		assert this.mListener != null;
	}
	
	private void checkEmail(){
	    EditText emailView = (EditText) mView.findViewById(R.id.emailView);
	    final String email = emailView.getText().toString();  

	    boolean valid = email.length() >= 5 && email.contains("@") & email.contains("."); 
	    if (valid || email.equals(HARDCODED_EMAIL)) {
	    	boolean isRegisteredAddress = isRegisteredAddress(email);
	    	if (isRegisteredAddress || email.equals(HARDCODED_EMAIL)) {
	    		trackDomain(email, true);
	    		mListener.onWelcomeContinue();
	    	}
	    	else {
			    // Read before the task starts, while the fragment is still attached.
			    final Context appContext = getActivity().getApplicationContext();
			    final ProgressDialog progress = ProgressDialog.show(getActivity(), null, getString(R.string.firstauth_checkingemail), true);
		    	BgTask task = new BgTask("check_email") {
		    		boolean validated = false;
		    		// Non-null only when validateEmail threw; onPostExecute then shows the
		    		// no-connection toast and records nothing.
		    		Exception cloudException;
		
		    		@Override
		    		protected void onPostExecute() {
		    			progress.dismiss();
		    			// The screen may have gone, e.g. rotated or left, while the check ran.
		    			if (getActivity() == null) {
		    				return;
		    			}
		    			if (this.validated) {
		    				trackDomain(email, true);
		    				mListener.onWelcomeContinue();
		    			}
		    			else {
		    				if (cloudException != null) {
			    				Toast toast = Toast.makeText(getActivity(), R.string.firstauth_noconnection, Toast.LENGTH_SHORT);
			    				toast.setGravity(Gravity.CENTER, 0, 0);
			    				toast.show();
		    				}
		    				else {
			    				// Recorded as not logged only when the server answered and refused
			    				// the address.
			    				trackDomain(email, false);
		    					displayUnregisteredAddress();
		    				}
		    			}
		    		}
		    		
		    		@Override
		    		protected void doInBackground() {
		    			try {
							validated = PelsaniaApiUtils.validateEmail(appContext, email);
						} catch (PelsaniaCloudException e) {
							cloudException = e;
							e.printStackTrace();
						}
		    		}
		    	};
		    	task.execute();
	    	}
	    }
	    else {
	    	toastInvalid();
	    }
	}
	
	private void toastInvalid() {
		showKeyboard();
		Toast toast = Toast.makeText(getActivity(), R.string.firstauth_entervalidemail, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	private boolean isRegisteredAddress(final String email) {
		boolean res = false;
		String em = email.toLowerCase(Locale.getDefault());
		res = em.endsWith("@campus.example");
		res |= em.endsWith("@campus-mail.example");
		res |= em.endsWith("@campus-edu.example");
		return res;
	}
	
	private void displayUnregisteredAddress() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.firstauth_dialog_message)
			   .setTitle(R.string.firstauth_dialog_title);
		builder.setPositiveButton(R.string.firstauth_dialog_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showKeyboard();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Focuses the email field and asks for the soft keyboard; used after an invalid entry and
	 * after the unregistered-address dialog is dismissed.
	 */
	private void showKeyboard() {
		EditText emailTextField = (EditText) mView.findViewById(R.id.emailView);
		emailTextField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(emailTextField, InputMethodManager.SHOW_IMPLICIT);
	}
	
	private void closeKeyboard() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	
	public interface WelcomeCallbacks {
		void onWelcomeContinue();
	}
	
	private void trackDomain( String email, boolean logged) {
		Konotor konotor = Konotor.getInstance(getActivity().getApplicationContext());
		int idx = email.indexOf("@");
		if (idx >= 0) {
			String domain = email.substring(idx, email.length());
			konotor.withUserMeta(KonoConst.BETA_EMAIL, email);
			konotor.withUserMeta(KonoConst.BETA_DOMAIN_NAME, domain);
			konotor.withUserMeta(KonoConst.BETA_LOGGED, logged ? "true" : "false");
			konotor.update();
		}
	}
}
