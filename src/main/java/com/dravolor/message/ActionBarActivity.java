/*
 * Binds views to fields marked InjectView by reflection each time a content view is set. A field
 * can also get a click handler that calls a public method named in its annotation. The class also
 * offers a back-arrow hook and two dialog builders that share one helper.
 */
package com.dravolor.message;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dravolor.R;
import com.dravolor.message.base.InjectView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base screen: fills the fields marked {@link InjectView} as soon as the content view is set, and
 * builds the app's dialogs.
 */
public class ActionBarActivity extends FragmentActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injectViews();
	}

	private void injectViews() {
		// Walks from the runtime class up to, but not including, this class, so fields declared in
		// intermediate base screens are bound too.
		for (Class<?> c = getClass(); c != ActionBarActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView inject = field.getAnnotation(InjectView.class);
				if (inject == null) {
					continue;
				}
				// An annotation id of 0 means the id is looked up by the field's own name, so a
				// field named foo binds R.id.foo. If no such id exists, getIdentifier returns 0,
				// findViewById finds nothing and the field is left unset.
				int id = inject.id() != 0 ? inject.id()
						: getResources().getIdentifier(field.getName(), "id", getPackageName());
				View view = findViewById(id);
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				if (!inject.click().isEmpty()) {
					setClick(view, inject.click());
				}
			}
		}
	}

	private void setClick(View view, String methodName) {
		final Method method;
		try {
			// getMethod sees only public methods, inherited ones included, that take a single
			// View. If none matches, the view gets no listener and no error is raised.
			method = getClass().getMethod(methodName, View.class);
		} catch (NoSuchMethodException e) {
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					method.invoke(ActionBarActivity.this, v);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/** The title bar's back arrow closes the screen. */
	public void initTitle() {
		View back = findViewById(R.id.com_title_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/** A dialog as wide as the screen, placed by gravity (a bottom sheet for the wheel pickers). */
	public Dialog createAppDialog1(int layoutRes, int style, int gravity) {
		return createDialog(layoutRes, style, gravity, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/** A dialog that fills the screen, like a page. */
	public Dialog createAppDialog2(int layoutRes, int style, int gravity) {
		return createDialog(layoutRes, style, gravity, WindowManager.LayoutParams.MATCH_PARENT);
	}

	private Dialog createDialog(int layoutRes, int style, int gravity, int height) {
		Dialog dialog = new Dialog(this, style);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutRes);
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		// Width always fills the screen; only the height differs between the two builders.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
		return dialog;
	}
}
