package ru.raltenor.discounts.ux.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

import androidx.core.view.MenuItemCompat;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ui.CustomActionBarMenu;
import ru.raltenor.discounts.ui.CustomMenuInflater;
import ru.raltenor.discounts.utils.Logger;

/**
 * Items built in onCreateActionBarOptionsMenu are split. Those requesting an action button go to
 * the real menu. The rest stay in topMenu for the popup anchored on R.id.menu_more, and may also
 * be mirrored as buttons in copyOptionsMenu.
 */
public abstract class BaseActionBarMenuFragment extends BaseFragmentOptionsMenu {
	private static final String TAG = BaseActionBarMenuFragment.class.getSimpleName();

	private Menu	topMenu = null;

	private CustomActionBarMenu customMenuPopup;

	private ViewGroup		copyOptionsMenu;
	private int		buttonLayoutId;
	private Integer buttonId;

	public BaseActionBarMenuFragment() {
		super();
	}

	public abstract boolean isTablet();

	/**
	 * Добавляет кнопку в копию меню
	 */
	private void addToCopyMenu(MenuItem menuItem) {
		// Submenus are flattened, so only leaf items become buttons.
		if (menuItem.hasSubMenu()) {
			for (int ii = 0, sizeii = menuItem.getSubMenu().size(); ii < sizeii; ++ii) {
				addToCopyMenu(menuItem.getSubMenu().getItem(ii));
			}
		}
		else {
			if (null != copyOptionsMenu) {
				// пункты с галками не копируем
				// чтобы не рисовать элемент, для которого надо сразу свое отображение рисовать
				if (!menuItem.isCheckable()) {
					// ищем по тэгу ид этого пункта, не добавлялся ли он ранеЕ
					View btn = copyOptionsMenu.findViewWithTag(menuItem.getItemId());

					if (null == btn) {
						// добавим такой пункт
						btn = LayoutInflater.from(getActivity()).inflate(buttonLayoutId, null);
						copyOptionsMenu.addView(btn);

						// With a null buttonId the inflated root itself must be a Button, or the
						// cast fails.
						Button button = getButtonFromButtonLayout(btn);
						button.setText(menuItem.getTitle());
						// A click is routed through onOptionsItemSelected with the original item.
						button.setOnClickListener(new CopyOptionsMenuOnClickListener(menuItem));

						// The tag is the boxed item id, which lets later passes find this button
						// instead of adding a duplicate.
						btn.setTag(menuItem.getItemId());
					}

					// Runs for existing buttons too, so button visibility follows the item on
					// every pass.
					setVisibleOfButton(menuItem, btn);
				}
			}
		}
	}

	/**
	 * Добавить пункт в меню
	 *
	 * @param menu   меню, в которое нужно добавить пункт (если его там ещё нет)
	 * @param item   пункт меню, который нужно добавить
	 */
	private void addToMenu(Menu menu, final MenuItem item, boolean asAction) {
		// Null arguments and ids already in the menu are ignored, so repeated calls add an item
		// once.
		if (menu == null || item == null) {
			return;
		}
		
		if (menu.findItem(item.getItemId()) != null) {
			return;
		}
		// Only the group, id, order, title, visibility, check state, enabled state and icon are
		// carried over.
		MenuItem newItem = menu.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle());

		newItem.setVisible(item.isVisible());
		newItem.setCheckable(item.isCheckable());
		newItem.setChecked(item.isChecked());
		newItem.setEnabled(item.isEnabled());
		newItem.setIcon(item.getIcon());

		// Only MenuItemImpl items get the action-button flag; other items skip it.
		if (newItem instanceof MenuItemImpl) {
			((MenuItemImpl)newItem).setIsActionButton(asAction);
		}

		// если требуется, отображаем кнопку на панели задач
		if (asAction) {
			// Forced visible even though the caller has just hidden the source item in topMenu.
			newItem.setVisible(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				newItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			else {
				MenuItemCompat.setShowAsAction(newItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
	}

	/**
	 * Изменяет видимость на copyOptionsMenu
	 *
	 * @return true, если хотя бы одна кнопка уже была добавлена
	 */
	private boolean changeVisibleButtonOnCopyOptionsMenu(MenuItem menuItem) {
		boolean result = false;

		if (menuItem.hasSubMenu()) {
			for (int ii = 0, sizeii = menuItem.getSubMenu().size(); ii < sizeii; ++ii) {
				// The recursive call comes before "|| result", so every child is updated even
				// after an earlier match.
				result = changeVisibleButtonOnCopyOptionsMenu(menuItem.getSubMenu().getItem(ii)) || result;
			}
		}
		else {
			if (null != copyOptionsMenu) {
				// ищем по тэгу ид этого пункта, не добавлялся ли он раннее
				View btn = copyOptionsMenu.findViewWithTag(menuItem.getItemId());

				if (null == btn) {
					// сам пункт не добавлялся
				}
				else {
					setVisibleOfButton(menuItem, btn);
					result = true;
				}
			}
		}

		return result;
	}

	public Menu getTopMenu() {
		return topMenu;
	}

	/**
	 * Without buttonId the layout root is itself treated as the Button.
	 */
	private Button getButtonFromButtonLayout(View btn) {
		if (null != buttonId) {
			btn = btn.findViewById(buttonId);
		}

		return (Button)btn;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Off by default. A subclass must enable it after this call, or the helper returns early
		// and no popup is built.
		setHasOptionsMenu(false);
	}

	/**
	 * На данном этапе преобразуем all menu действий в top menu и moreMenu
	 *
	 * @param menu        меню, в которое раскладываются действия. Далее везде имеется в виду это меню, или его копия
	 * @param inflater    инфлейтер
	 */
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Final; subclasses add items in onCreateActionBarOptionsMenu instead.
		onCreateOptionsMenuHelper(menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	private void onCreateOptionsMenuHelper(Menu menu) {
		if (!hasOptionsMenu()) {
			return;
		}

		// Создаем полное меню действий
		topMenu = new MenuBuilder(getActivity());

		// topMenu is rebuilt on every call, so earlier item state is discarded.
		CustomMenuInflater mInflater = new CustomMenuInflater(getActivity());
		onCreateActionBarOptionsMenu(topMenu, mInflater);
		// onPostPrepareOptionsMenu runs twice per build: first for topMenu, then for the real
		// menu.
		onPostPrepareOptionsMenu(topMenu);

		// обработка полного меню после его создания
		int size = topMenu.size();

		if (size > 0) {
			for (int ii = 0; ii < size; ++ii) {
				MenuItem item = topMenu.getItem(ii);

				// преобразуем это действие в MenuItemImpl
				boolean asAction = ((MenuItemImpl)item).requestsActionButton();
				// Items added to a MenuBuilder are MenuItemImpl, so the cast holds.
				if (asAction) {
					// Hidden so action items neither appear in the popup nor count toward showing
					// the more button.
					item.setVisible(false);
					addToMenu(menu, item, true);
				}
				else {
					addToCopyMenu(item);
				}
			}
		}

		onPostPrepareOptionsMenu(menu);

		// показываем итоговое меню
		// если меню не пустое, то отображаем three dots
		if (null != menu) {
			MenuItem mi = menu.findItem(R.id.menu_more);

			if (null != mi) {
				if (null == topMenu) {
					mi.setVisible(false);
				}
				else if (topMenu.hasVisibleItems()) {
					mi.setVisible(true);
				}
				else if (null != getParentFragment() && getParentFragment() instanceof BaseActionBarMenuFragment) {
					if (null != ((BaseActionBarMenuFragment)getParentFragment()).getTopMenu() && ((BaseActionBarMenuFragment)getParentFragment()).getTopMenu().hasVisibleItems()) {
						mi.setVisible(true);
					}
					else {
						mi.setVisible(false);
					}
				}
				else {
					mi.setVisible(false);
				}
			}
		}

		// если меню ещё не создано
		if (null == customMenuPopup) {
			// определяем объект меню под текущую активность
			customMenuPopup = new CustomActionBarMenu();
		} else {
			// присоединяем меню к фрагменту
			customMenuPopup.setFragment(this);

			customMenuPopup.isShow();
		}

		// The binder list is cleared before adding, so it does not grow on each rebuild.
		setCustomMenuBinders();

		customMenuPopup.setFragment(this);

		customMenuPopup.init(topMenu, R.layout.menu_main_layout_ib);
		
		// Reopens the popup after a rebuild if it was showing.
		customMenuPopup.setOnCreateMenuCompleteListener(new AfterChangeOrientationOnCreateMenuCompleteListener());
	}

	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	public void onDestroy() {
		// скрываем меню
		if (null != customMenuPopup && hasOptionsMenu()) {
			// The popup drops its fragment reference here, as in onPause; onResume and
			// showCustomMenu attach it again.
			customMenuPopup.close();
			customMenuPopup.setFragment(null);
		}

		super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Opens the popup and still passes the item to super.
		if (menuItem.getItemId() == R.id.menu_more) {
			showCustomMenu();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	public void onPause() {
		// скрываем меню
		if (null != customMenuPopup && hasOptionsMenu()) {
			// Unlike onDestroy, this closes with hardClose.
			customMenuPopup.hardClose();
			customMenuPopup.setFragment(null);
		}

		super.onPause();
	}

	/**
	 * Выполняется полсе инициализации меню и начале его отображения
	 *
	 * @param menu    инициализированное меню для отображения из CustomMenuPopup
	 */
	public void onPostPrepareOptionsMenu(Menu menu) {
		super.onPostPrepareOptionsMenu(menu);
	}

	public final void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		onPrepareOptinosMenuHelper();
	}

	private void onPrepareOptinosMenuHelper() {
		// копируем инициализированное меню
		if (null != copyOptionsMenu && customMenuPopup != null) {
			MenuItem item;
			// Buttons that already exist only get their visibility updated; items without one are
			// added.
			for (int ii = 0, sizeii = customMenuPopup.getInitedMenu().size(); ii < sizeii; ++ii) {
				item = customMenuPopup.getInitedMenu().getItem(ii);

				// сохранить видимость кнопок, если они уже добавлялись
				if (!changeVisibleButtonOnCopyOptionsMenu(item)) {
					addToCopyMenu(item);
				}
			}
			
		}

	}

	public void onResume() {
		super.onResume();

		// присоединяем меню к фрагменту
		if (null != customMenuPopup && hasOptionsMenu()) {
			customMenuPopup.setFragment(this);
		}

		if (isAdded() && getActivity() != null) {
			// Forces the options menu to be rebuilt, so topMenu and the popup are recreated on
			// every resume.
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	private void setCustomMenuBinders() {
		if (null == customMenuPopup) {
			return;
		}

		customMenuPopup.clearBindersList();

		// Each binder returns null for items it does not handle: headers are non-checkable
		// submenus, simple items are non-checkable leaves, check boxes are checkable leaves. A
		// checkable submenu matches none of them.
		customMenuPopup.addViewBinder(new HeaderMenuViewBinder());
		customMenuPopup.addViewBinder(new SimpleItemMenuViewBinder());
		customMenuPopup.addViewBinder(new CheckBoxMenuViewBinder());
	}

	private void setVisibleOfButton(MenuItem menuItem, View btn) {
		if (menuItem.isVisible()) {
			btn.setVisibility(View.VISIBLE);
		}
		else {
			btn.setVisibility(View.GONE);
		}
	}

	public void showCopyOptionsMenuInLayout(ViewGroup copyOptionsMenu, int buttonLayoutId) {
		showCopyOptionsMenuInLayout(copyOptionsMenu, buttonLayoutId, null);
	}

	/**
	 * Задаёт контейнер, в который копируются пункты меню в виде кнопок
	 *
	 * @param copyOptionsMenu   контейнер для кнопок
	 * @param buttonLayoutId    layout кнопки
	 * @param buttonId          id кнопки внутри layout или null, если layout сам является кнопкой
	 */
	public void showCopyOptionsMenuInLayout(ViewGroup copyOptionsMenu, int buttonLayoutId, Integer buttonId) {
		// While copyOptionsMenu is null no buttons are created. Set it before the menu is created
		// or prepared.
		this.copyOptionsMenu = copyOptionsMenu;
		this.buttonLayoutId = buttonLayoutId;
		this.buttonId = buttonId;
	}

	private class AfterChangeOrientationOnCreateMenuCompleteListener implements CustomActionBarMenu.OnCreateMenuCompleteListener {
		/**
		 * При пересоздании меню после изменения ориентации экрана, показываем меню, если оно было ранее показано
		 */
		public void complete(Menu menu) {
			// Only a popup still flagged as shown is reopened.
			if (!customMenuPopup.isShow()) {
				return;
			}

			// Resetting the flag lets the !isShow() check in showCustomMenu pass.
			customMenuPopup.setHideStatus();

			showCustomMenu();
		}
	}

	private class CheckBoxMenuViewBinder implements CustomActionBarMenu.MenuViewBinder {
		public View getView(MenuItem menuItem) {
			if (menuItem.hasSubMenu() || !menuItem.isCheckable()) {
				return null;
			}
			else {
				if (getActivity() == null) {return null;}

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.menu_item_checkable, null);

				CheckBox checkbox = (CheckBox) view.findViewById(R.id.cb_MenuCheckBox);
				checkbox.setText(menuItem.getTitle());

				if (menuItem.getIcon() != null) {
					ImageView icon = (ImageView)view.findViewById(R.id.iv_MenuIcon);
					icon.setImageDrawable(menuItem.getIcon());
					icon.setVisibility(View.VISIBLE);
				}

				return view;
			}
		}
	}

	/**
	 * Holds the source item; a null item makes the click do nothing.
	 */
	private class CopyOptionsMenuOnClickListener implements View.OnClickListener {

		private final MenuItem newMenuItem;
		public CopyOptionsMenuOnClickListener(MenuItem newMenuItem) {
			this.newMenuItem = newMenuItem;
		}

		public void onClick(View v) {
			if (null != newMenuItem) {
				onOptionsItemSelected(newMenuItem);
			}
		}
	}

	private class HeaderMenuViewBinder implements CustomActionBarMenu.MenuViewBinder {
		public View getView(MenuItem menuItem) {
			if (!menuItem.hasSubMenu() || menuItem.isCheckable()) {
				return null;
			}
			else {
				if (getActivity() == null) {return null;}

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.menu_item_header, null);

				TextView text = (TextView) view.findViewById(R.id.tv_MenuText);
				text.setText(menuItem.getTitle());

				if (menuItem.getIcon() != null) {
					ImageView icon = (ImageView)view.findViewById(R.id.iv_MenuIcon);
					icon.setImageDrawable(menuItem.getIcon());
					icon.setVisibility(View.VISIBLE);
				}

				return view;
			}
		}
	}

	private class SimpleItemMenuViewBinder implements CustomActionBarMenu.MenuViewBinder {
		public View getView(MenuItem menuItem) {
			if (menuItem.hasSubMenu() || menuItem.isCheckable()) {
				return null;
			}
			else {
				if (getActivity() == null) {return null;}

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.menu_item, null);

				TextView text = (TextView) view.findViewById(R.id.tv_MenuText);
				text.setText(menuItem.getTitle());

				if (menuItem.getIcon() != null) {
					ImageView icon = (ImageView)view.findViewById(R.id.iv_MenuIcon);
					icon.setImageDrawable(menuItem.getIcon());
					icon.setVisibility(View.VISIBLE);
				}

				return view;
			}
		}
	}

	/**
	 * Показывает пользователю меню
	 */
	@SuppressWarnings("deprecation")
	private void showCustomMenu() {
		if (null == getActivity()) {return;}

		final View vItem = getActivity().findViewById(R.id.menu_more);

		if (null == vItem) {return;}

		// Runs later on the UI thread. The fragment may no longer be resumed by then, hence the
		// check.
		vItem.post(new Runnable() {
			public void run() {
				if (isResumed()) {
					if (customMenuPopup != null && !customMenuPopup.isShow()) {
						customMenuPopup.setFragment(BaseActionBarMenuFragment.this);
						customMenuPopup.show(vItem);

						if (!isTablet()) {
							Logger.logEvent("Open pop-up menu: " + getActivity().getClass().getSimpleName(), true);
						}
					}
				}
			}
		});
	}

}
