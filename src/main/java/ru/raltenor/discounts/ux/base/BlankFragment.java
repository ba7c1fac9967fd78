/*
 * A fragment that only inflates the empty layout and logs its creation at error level; newInstance
 * returns a fresh instance with no arguments.
 */
package ru.raltenor.discounts.ux.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.Logger;

public class BlankFragment extends Fragment {

	private static final String TAG = BlankFragment.class.getSimpleName();



	public static Fragment newInstance() {
		return new BlankFragment();
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.e(TAG, "onCreate");
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false for attachToRoot lets the fragment manager add the returned view to the
		// container itself.
		View root = inflater.inflate(R.layout.fragment_empty, container, false);
		return root;
	}

}
