/*
 * Base fragment that forwards its lifecycle callbacks (activity created, view created,
 * instance-state save and destroy) to a ViewMapper built around itself. It inflates its view from
 * a layout id supplied by a replaceable LayoutResolver. The default resolver reads the id from the
 * mapper's layout annotation, and when no annotation is found, view creation falls back to the
 * plain Fragment behaviour.
 */
package app.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.raltenor.base.annotation.ViewMapper;

public class BaseFragment2 extends Fragment {

	public static final String TAG = BaseFragment2.class.getSimpleName();

	private ViewMapper viewMapper = new ViewMapper(this);
	private LayoutResolver layoutResourceIdGetter;

	public BaseFragment2() {
		super();
		// The default resolver is created in the constructor so it can read the viewMapper field,
		// which is already initialised by then.
		layoutResourceIdGetter = new LayoutResolver() {

			@Override
			public boolean hasLayoutResourceId() {
				return viewMapper.getLayoutAnnotation() != null;
			}

			@Override
			public int getLayoutResourceId() {
				// Valid only after hasLayoutResourceId returned true; with no annotation this call
				// would dereference null.
				return viewMapper.getLayoutAnnotation().layoutResourceId();
			}
		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Отработаем кастомные аннотации для Fragment'ов
		super.onActivityCreated(savedInstanceState);
		viewMapper.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (layoutResourceIdGetter.hasLayoutResourceId()) {
			// A null parent means the inflated view is not attached here and its root layout
			// params are not generated against the container; the framework attaches the returned
			// view itself.
			View view = inflater.inflate(layoutResourceIdGetter.getLayoutResourceId(), null);
			return view;
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		viewMapper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		viewMapper.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		viewMapper.onViewCreated(view);
	}

	@SuppressWarnings("unused")
	public void setLayoutResourceIdGetter(LayoutResolver layoutResourceIdGetter) {
		// Takes effect only if set before onCreateView runs, since the resolver is read only
		// there.
		this.layoutResourceIdGetter = layoutResourceIdGetter;
	}

	public void supportInvalidateOptionsMenu() {
		// getActivity() is null while the fragment is detached, so the call is skipped then.
		if (getActivity() != null)
			getActivity().supportInvalidateOptionsMenu();
	}

	public interface LayoutResolver {

		boolean hasLayoutResourceId();

		int getLayoutResourceId();
	}
}
