/*
 * Static helpers that build the app's popups: a transparent wrap-content PopupWindow, confirm and
 * text-edit alert dialogs that report through ConfirmCallback, a popup menu inflated from a fixed
 * menu resource, and a list popup built from TypedEntry items. showListPopup turns each entry into
 * a title/icon map through fillMenuItems and addMenuItem, binds the maps with a SimpleAdapter and
 * reports the chosen row's index to ItemSelectListener. Each helper shows its popup itself, except
 * createPopupWindow, which returns the window for the caller to show.
 */
package com.seldalin.vreammusicstreamforyoutube.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.models.TypedEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PopupDialogs {
    /**
     * Constructs PopupWindow: contents are "wrapped" and touching outside
     * popup window's content detaches the popup.
     *
     * @param contents Views inside popup
     *
     * @return PopupWindow already set to "Wrap content" state
     */
    public static PopupWindow createPopupWindow(View anchor, Context activity, View contents) {
        int width = activity.getResources().getDimensionPixelSize(R.dimen.overflow_width);
        PopupWindow popup = new PopupWindow(contents, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        // Focusable lets the popup take key events, so back closes it, and outside-touchable lets
        // a touch outside close it.
        popup.setFocusable(true);
        // A transparent drawable keeps the contents' own look while still giving the window a
        // background, which PopupWindow relies on to dismiss on outside touches.
        popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });

        return popup;
    }

    /**
     * Implementers get onConfirm() from showConfirmDialog and onInput(String) from
     * showEditDialog, so both must be implemented even if only one dialog is used.
     */
    public static interface ConfirmCallback {
        public void onConfirm();

        public void onInput(String data);
    }

    /**
     * The dialog has a message but no title; only the positive button reaches the callback.
     */
    public static void showConfirmDialog(Context context, String message,
                                         String positiveLabel, String negativeLabel, final ConfirmCallback callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The callback runs before the dialog is dismissed, so it still runs
                        // inside the click handler.
                        callBack.onConfirm();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Passes the edited text, possibly empty, to onInput(String) on the positive button; the
     * negative button cancels without calling back.
     */
    public static void showEditDialog(Context context, String title, String initialText, String hint, String positiveLabel, String negativeLabel, Typeface typeFace, final ConfirmCallback callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so layout params on the layout's root are dropped; the
        // dialog's setView supplies the container.
        View view = inflater.inflate(R.layout.edit_dialog, null);
        // edit_dialog must hold an EditText with this id, or the cast or the calls below fail.
        final EditText editText = (EditText) view.findViewById(R.id.editText1);
        editText.setHint(hint);
        editText.setText(initialText);
        editText.setTypeface(typeFace);

        builder.setTitle(title)
                .setView(view)
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The text is read at click time, so whatever the user typed, including
                        // nothing, is passed on.
                        callBack.onInput(editText.getText().toString());
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        builder.show();
    }

    /**
     * The menu items always come from video_popup_menu; the listener tells them apart by the item
     * ids in that resource.
     */
    public static void showPopupMenu(View anchor, Context context, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu popup = new PopupMenu(context, anchor);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.video_popup_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(listener);
        popup.show();
    }

    public static interface ItemSelectListener {
        public void onItemSelected(int index);
    }

    /**
     * Builds one row per entry, in list order, so the index given to the listener is the entry's
     * index in items.
     */
    public static void showListPopup(View anchor, Context context, List<TypedEntry> items, final ItemSelectListener listener) {
        final ListPopupWindow popupWindow = new ListPopupWindow(context);
        ArrayList<HashMap<String, Object>> menuItems = new ArrayList<HashMap<String, Object>>();


        fillMenuItems(items, menuItems);

        // The keys "title" and "icon" must match those written by addMenuItem; SimpleAdapter puts
        // the title into the text view and, because the icon is an Integer, loads it as an image
        // resource into the image view.
        ListAdapter adapter = new SimpleAdapter(
                context, menuItems,
                R.layout.video_popup_item,
                new String[]{"title", "icon"}, new int[]{R.id.menuTextView1,
                R.id.menuImageView1});

        popupWindow.setAnchorView(anchor);
        popupWindow.setAdapter(adapter);
        // Modal, so the popup takes input focus and a touch outside closes it instead of reaching
        // the views below.
        popupWindow.setModal(true);
        // The width is the fixed overflow_width dimension, not the width of the rows' content.
        popupWindow.setWidth(context.getResources().getDimensionPixelSize(R.dimen.overflow_width));
        popupWindow.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 2, for example, is the third TypedEntry passed in.
                        listener.onItemSelected(position);
                        popupWindow.dismiss();
                    }
                });

        popupWindow.show();
    }

    /**
     * Public so callers can build row lists in the same title/icon shape that showListPopup's
     * adapter expects.
     */
    public static void addMenuItem(String title, int icon, List<HashMap<String, Object>> menuItemsLists) {
        HashMap<String, Object> menuItem = new HashMap<String, Object>();
        menuItem.put("title", title);
        menuItem.put("icon", icon);

        menuItemsLists.add(menuItem);
    }

    /**
     * An empty items list gives an adapter with no rows, and the popup still shows.
     */
    private static void fillMenuItems(List<TypedEntry> items, List<HashMap<String, Object>> menuItems) {

        for (int i = 0; i < items.size(); i++) {
            TypedEntry currentItem = items.get(i);
            addMenuItem(currentItem.text, currentItem.iconResId, menuItems);
        }

    }
}
