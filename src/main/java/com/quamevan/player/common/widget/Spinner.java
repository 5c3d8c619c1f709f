/*
 * A checkbox-styled dropdown. Each init call refills a RecyclerView adapter with the caller's
 * items. It also sets the view's text and icon from the initial text, and it creates the
 * PopupWindow on the first call only. After that, checking the view shows the popup below it, and
 * unchecking or dismissing it hides the popup again. When a row is picked, the caller's listener
 * runs first, and then the text, icon and adapter selection are updated. The recyclerView, adapter
 * and popupWindow are built once and shared by every later init call, so init must run before show
 * can open anything.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.quamevan.player.common.DimensUtil;
import com.quamevan.player.common.R;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.widget.ripple.RippleCheckBox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Spinner extends RippleCheckBox {
    /**
     * SpineerItem的图标方向
     */
    public enum Location {
        /**
         * 左
         */
        LEFT,
        /**
         * 上
         */
        TOP,
        /**
         * 右
         */
        RIGHT,
        /**
         * 底部
         */
        BOTTOM
    }

    /**
     * These codes match the values read from the orientation attribute. The Location enum is
     * separate from them and is only passed to getDrawable.
     */
    private final static int LEFT = 1;
    private final static int TOP = 2;
    private final static int RIGHT = 3;
    private final static int BOTTOM = 4;

    private RecyclerView recyclerView;
    private PopupWindow popupWindow;
    private SpinnerDialogListAdapter spinnerDialogListAdapter;
    /**
     * Stays LEFT when the view is built without attributes.
     */
    private int orientation = LEFT;
    /**
     * Only obtainAttrs sets this, and only when attrs is non-null. A Spinner built from code alone
     * keeps 0, so its icons get 0x0 bounds.
     */
    private int drawableSize;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ORIENTATION {
    }


    public Spinner(Context context) {
        super(context);
        // Removing the button drawable leaves only the text and the compound drawables visible.
        // Starting unchecked means the popup begins closed.
        setButtonDrawable(null);
        setChecked(false);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setChecked(false);
        obtainAttrs(context, attrs);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setButtonDrawable(null);
        setChecked(false);
        obtainAttrs(context, attrs);
    }


    public void obtainAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Spinner);
            orientation = typedArray.getInt(R.styleable.Spinner_orientation, LEFT);
            // If the attribute is absent, the default dimen is converted to pixels. The values
            // match_parent and wrap_content would come back as the negative layout constants.
            drawableSize = typedArray.getLayoutDimension(R.styleable.Spinner_drawableSize, (int) DimensUtil.getDimenDp2Pixel(R.dimen.spinner_default_drawable_size));
            // Recycling must come after both reads, because the TypedArray cannot be used once it
            // is released.
            typedArray.recycle();
        }
    }

    /**
     * Same as the full init with widthMatchParent false and no rightDrawable.
     */
    public void init(String text, List list, OnSpinnerItemListener onSpinnerItemListener) {
        init(text, list, onSpinnerItemListener, false);
    }

    public void init(String initialText, List list, OnSpinnerItemListener onSpinnerItemListener, boolean widthMatchParent) {
        init(initialText, list, onSpinnerItemListener, widthMatchParent, null);
    }

    /**
     * 初始化
     *
     * @param initialText           初始文本
     * @param list                  列表数据
     * @param onSpinnerItemListener 监听器
     * @param widthMatchParent      宽度是否和父组件保持一致
     */
    public void init(String initialText, List list, OnSpinnerItemListener onSpinnerItemListener, boolean widthMatchParent, Drawable rightDrawable) {
        // A fresh layout is inflated on every call. Only the first call's view is used, because
        // recyclerView and popupWindow are kept afterwards.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_spinner_dialog, null);
        if (recyclerView == null) {
            recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setHasFixedSize(true);
            recyclerView.setFocusable(true);
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            // This width, the adapter and its listener are set on the first call only. Later calls
            // with a different widthMatchParent or listener do not change them.
            layoutParams.width = widthMatchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(layoutParams);
            spinnerDialogListAdapter = new SpinnerDialogListAdapter(getContext(), onSpinnerItemListener, widthMatchParent);
            recyclerView.setAdapter(spinnerDialogListAdapter);
        }
        // Clearing before adding makes a repeated init replace the items instead of appending to
        // them. A null list throws NullPointerException in the loop.
        spinnerDialogListAdapter.clear();
        for (Object object : list) {
            spinnerDialogListAdapter.addItem(object);
        }
        spinnerDialogListAdapter.notifyDataSetChanged();
        // An empty initial text selects row 0. Otherwise the row whose item text equals the
        // initial text is selected, and if nothing matches, the previous selection is kept.
        if (TextUtil.isEmpty(initialText)) {
            spinnerDialogListAdapter.setSelectedPosition(0);
        } else {
            spinnerDialogListAdapter.setSelectedPosition(initialText);
        }
        setText(initialText);
        Drawable drawable = VideoUtil.getOriginDrawable(initialText);
        // setCompoundDrawables uses the bounds as they are set. Without this call the icon would
        // have no size.
        drawable.setBounds(0, 0, drawableSize, drawableSize);
        setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Index 2 is the right slot. A given rightDrawable is sized to the current right drawable
        // and placed in that slot.
        // With an empty right slot it keeps its own intrinsic size.
        if (getCompoundDrawables()[2] != null && rightDrawable != null) {
            rightDrawable.setBounds(0, 0, getCompoundDrawables()[2].getIntrinsicWidth(), getCompoundDrawables()[2].getIntrinsicHeight());
        } else if (rightDrawable != null) {
            rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
        }
        // Picks the slot for the icon; unknown values place it like LEFT. For RIGHT, a non-null
        // rightDrawable takes that slot instead of the icon.
        switch (orientation) {
            case LEFT:
                setCompoundDrawables(drawable, getCompoundDrawables()[1], rightDrawable == null ? getCompoundDrawables()[2] : rightDrawable, getCompoundDrawables()[3]);
                break;
            case TOP:
                setCompoundDrawables(getCompoundDrawables()[0], drawable, rightDrawable == null ? getCompoundDrawables()[2] : rightDrawable, getCompoundDrawables()[3]);
                break;
            case RIGHT:
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable == null ? drawable : rightDrawable, getCompoundDrawables()[3]);
                break;
            case BOTTOM:
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable == null ? getCompoundDrawables()[2] : rightDrawable, drawable);
                break;
            default:
                setCompoundDrawables(drawable, getCompoundDrawables()[1], rightDrawable == null ? getCompoundDrawables()[2] : rightDrawable, getCompoundDrawables()[3]);
                break;
        }
        // Redraws only the selected row so that its check mark appears.
        spinnerDialogListAdapter.notifyItemChanged(spinnerDialogListAdapter.getSelectedPosition());
        spinnerDialogListAdapter.setOnItemClickListener(new SpinnerDialogListAdapter.OnItemClickListener() {
            @Override
            public void onChecked(View view, int position) {
                // The caller is notified before the text and icon change. Inside onChecked, the
                // view still shows the previous pick.
                onSpinnerItemListener.onChecked(view, position);
                // This uses the listener of the latest init call, while the adapter rows keep the
                // first call's listener.
                String checkedValue = onSpinnerItemListener.getItemText(spinnerDialogListAdapter.getItem(position));
                setText(checkedValue);
                Drawable currentRight = getCompoundDrawables()[2];
                if (currentRight != null) {
                    // Resets the right drawable to its intrinsic size, which replaces any sizing
                    // that init applied.
                    currentRight.setBounds(0, 0, currentRight.getIntrinsicWidth(), currentRight.getIntrinsicHeight());
                }
                // The icon is always requested with Location.LEFT, whatever the orientation. A
                // null result throws on setBounds.
                Drawable drawable = onSpinnerItemListener.getDrawable(Location.LEFT, checkedValue, position);
                drawable.setBounds(0, 0, drawableSize, drawableSize);
                // After a pick, a RIGHT or BOTTOM orientation keeps the icon in that slot.
                // Otherwise the icon goes to the top slot if the left slot was empty, else to
                // the left slot; the bottom slot is cleared and the right slot is kept.
                if (orientation == BOTTOM) {
                    setCompoundDrawables(null, null, currentRight, drawable);
                } else if (orientation == RIGHT) {
                    // With RIGHT and no rightDrawable, the new icon replaces the right slot.
                    // Otherwise the current right drawable stays.
                    setCompoundDrawables(null, null, rightDrawable == null ? drawable : currentRight, null);
                } else if (getCompoundDrawables()[0] == null) {
                    setCompoundDrawables(null, drawable, currentRight, null);
                } else {
                    setCompoundDrawables(drawable, null, currentRight, null);
                }
                spinnerDialogListAdapter.setSelectedPosition(checkedValue);
                // Only the picked row is refreshed here. The row's own click handler then calls
                // notifyDataSetChanged, which clears the old check mark.
                spinnerDialogListAdapter.notifyItemChanged(position);
            }
        });
        if (popupWindow == null) {
            // The final argument makes the popup focusable. Together with the background and the
            // outside-touch setting, a tap outside the popup dismisses it.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),R.drawable.shap_spinner_background));
            popupWindow.setTouchable(true);
            popupWindow.update();
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Keeps the checked state in step with the popup. Unchecking fires the
                    // listener below, which calls show(false) on the popup that is already
                    // dismissed.
                    setChecked(false);
                }
            });
        }
        // Each init replaces this listener, so the checked state alone decides whether the popup
        // opens or closes.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                show(isChecked);
            }
        });
    }

    /**
     * An index at or past the item count returns null. A negative index still reaches the list and
     * throws, and calling this before init throws NullPointerException.
     */
    public Object getItem(int index) {
        if (spinnerDialogListAdapter.getItemCount() > index) {
            return spinnerDialogListAdapter.getItem(index);
        }
        return null;
    }

    /**
     * Does nothing before init. It does not notify the adapter, so the visible rows stay until
     * notifyDataSetChanged is called.
     */
    public void clear() {
        if (spinnerDialogListAdapter != null) {
            spinnerDialogListAdapter.clear();
        }
    }

    public void show(boolean show) {
        if (popupWindow != null) {
            if (show) {
                // Anchors the popup under this view.
                popupWindow.showAsDropDown(Spinner.this);
            } else {
                popupWindow.dismiss();
            }
        } else {
            // Before init there is no popup, so a short toast is shown instead.
            Toast.makeText(getContext(), getContext().getString(R.string.wait_for_initialized), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Throws NullPointerException if init has not run.
     */
    public void notifyDataSetChanged() {
        spinnerDialogListAdapter.notifyDataSetChanged();
    }

    /**
     * getItemText supplies both the row text and the key used to match the selection, so it must
     * not return null. getDrawable must return a non-null drawable, because callers set its bounds
     * directly.
     */
    public interface OnSpinnerItemListener extends SpinnerDialogListAdapter.OnItemClickListener {
        String getItemText(Object object);

        Drawable getDrawable(Location location, String title, int position);
    }
}
