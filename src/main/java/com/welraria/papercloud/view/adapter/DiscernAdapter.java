/*
 * Binds each ErasureModel row of the recognized-value list: field name, row, column and page, the
 * allowed min~max range, an editable number, and a crop of the handwriting cut from the page view.
 * The row buttons change state held on PaintingActivity. Erase calls its eraserData and queues the
 * item in erasureModels. Re-recognize snapshots the page and asks StrokeManager on a worker
 * thread. The check mark toggles the item in paintingActivity.listAdapter. Confirm writes the
 * typed value back, removes the row from data and discernModelList, and updates or closes the
 * dialog's error count.
 */
package com.welraria.papercloud.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welraria.control.ZBClickLimitUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.StrokeManager;
import com.welraria.papercloud.model.DiscernModel;
import com.welraria.papercloud.model.ErasureModel;
import com.welraria.papercloud.pen.ZBPenManager;
import com.welraria.papercloud.view.activity.AActivityBase;
import com.welraria.papercloud.view.activity.PaintingActivity;
import com.welraria.papercloud.view.dialog.DialogDiscern;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DiscernAdapter extends BaseQuickAdapter<ErasureModel, BaseViewHolder> {

    /**
     * Host activity whose fields the handlers read and write: the filter selections in
     * listAdapter, the page fragments used for cropping, currentTask for page size and task id,
     * and the dialog and model lists updated on confirm.
     */
    PaintingActivity paintingActivity;
    DialogDiscern dialogDiscern;
    /**
     * Items erased, or re-recognized after erasure, whose change is not yet confirmed; it belongs
     * to this adapter instance, and confirm or any later edit of the value takes an item back out.
     */
    List<ErasureModel> erasureModels = new ArrayList<>();
    /**
     * Host callbacks, stored through the setter below.
     */
    AdapterActionInterface adapterActionInterface;

    /**
     * Kept from the constructor to find an item's position for notifyItemChanged and for removal
     * on confirm; its size is the error count shown in the dialog.
     */
    List<ErasureModel> data;

    public void setAdapterActionInterface(AdapterActionInterface adapterActionInterface) {
        this.adapterActionInterface = adapterActionInterface;
    }

    /**
     * Two callbacks a host can register, each given the row's DiscernModel.
     */
    public interface AdapterActionInterface {
        void eraser(DiscernModel discernModel);

        void discernAgain(DiscernModel discernModel);
    }

    /**
     * Rows use item_discern_list; the list and activity are kept for the click and text handlers.
     */
    public DiscernAdapter(List<ErasureModel> data, PaintingActivity paintingActivity) {
        super(R.layout.item_discern_list, data);
        this.paintingActivity = paintingActivity;
        this.data = data;
        this.dialogDiscern = dialogDiscern;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ErasureModel item) {
        EditText tv_identify_value = baseViewHolder.getView(R.id.tv_identify_value);
        TextView tv_identify_scope = baseViewHolder.getView(R.id.tv_identify_scope);
        TextView tv_determine = baseViewHolder.getView(R.id.tv_determine);
        TextView tv_eraser = baseViewHolder.getView(R.id.tv_eraser);
        TextView tv_hint = baseViewHolder.getView(R.id.tv_hint);
        ImageView iv_stroke = baseViewHolder.getView(R.id.iv_stroke);
        TextView tv_page_num = baseViewHolder.getView(R.id.tv_page_num);
        ImageView ck_ = baseViewHolder.getView(R.id.ck_);
        TextView tv_discern_again = baseViewHolder.getView(R.id.tv_discern_again);

        TextView tv_num = baseViewHolder.getView(R.id.tv_num);
        TextView tv_name = baseViewHolder.getView(R.id.tv_name);

        tv_name.setText(item.getDiscernModel().getName() + ":");

        // Location label in the 第…行第…列 pattern, then the page label; row 3, column 2 gives 第3行第2列.
        tv_num.setText("第" + item.getDiscernModel().getRowNum() + "行"
                + "第" + item.getDiscernModel().getColumnNum() + "列");
        tv_page_num.setText("第" + item.getDiscernModel().getPageNum() + "页");
        // Holders are reused, so re-recognize is hidden and the field re-enabled here before the
        // state branches below decide what this item shows.
        tv_discern_again.setVisibility(View.GONE);
        tv_identify_value.setEnabled(true);
        // A reused holder still has the watcher of its last bind; it goes before the setText below.
        if (tv_identify_value.getTag() instanceof TextWatcher) {
            tv_identify_value.removeTextChangedListener((TextWatcher) tv_identify_value.getTag());
        }


        // Erase runs eraserData on the activity first, then clears the pending change and switches
        // the row to its erased look: field disabled, only re-recognize shown, image cleared. An
        // erased item leaves listAdapter, and the contains check keeps it from being queued twice
        // in erasureModels.
        tv_eraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintingActivity.eraserData(item.getDiscernModel());
                item.getDiscernModel().setIsChange(0);
                item.getDiscernModel().setChangeValue(null);
                item.setIsErasure(1);
                tv_determine.setVisibility(View.GONE);
                tv_hint.setVisibility(View.GONE);
                tv_discern_again.setVisibility(View.VISIBLE);
                tv_identify_value.setEnabled(false);
                iv_stroke.setImageBitmap(null);

                if (paintingActivity.listAdapter.contains(item)) {
                    paintingActivity.listAdapter.remove(item);
                    ck_.setImageResource(R.mipmap.icon_slicesno);

                }
                if (!erasureModels.contains(item)) {
                    erasureModels.add(item);
                }
            }
        });
        // Re-recognize goes ahead only when ZBClickLimitUtil.isFastClick() returns true and
        // ZBPenManager.isTimerWorking is false; while the timer works a toast asks to retry in two
        // seconds.
        tv_discern_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ZBClickLimitUtil.isFastClick()) {
                    if (ZBPenManager.isTimerWorking) {
                        AActivityBase.showToast("正在同步笔迹，请2秒后再试");
                        return;
                    }

                    // The item is marked not erased at once, before any result arrives; a failed
                    // lookup later restores only the button and field, not this flag.
                    item.setIsErasure(0);
                    item.getDiscernModel().setIsChange(0);
                    tv_discern_again.setVisibility(View.GONE);

                    if (paintingActivity.drawPaintFragmentsList != null && paintingActivity.drawPaintFragmentsList.size() > 0) {
                        // Pages are numbered from 1 while the fragment list is 0-based, so page 1
                        // reads index 0.
                        RelativeLayout rl_content = paintingActivity.drawPaintFragmentsList.get(item.getDiscernModel().getPageNum() - 1).rl_content;

                        rl_content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        // Destroying the cache and then reading it makes getDrawingCache build a
                        // new snapshot holding the page's current strokes.
                        rl_content.setDrawingCacheEnabled(true);
                        rl_content.destroyDrawingCache();
                        Bitmap bitmap = rl_content.getDrawingCache();

                        // Page coordinates are scaled to bitmap pixels by their fraction of the
                        // page size: with pageWidth 1000, a 2000 px wide bitmap, x 100 and width
                        // 50, the crop starts at 200 px and is 100 px wide; y and height use
                        // pageHeight the same way.
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, (int) (item.getDiscernModel().getX() / paintingActivity.currentTask.getPageWidth() * bitmap.getWidth()), (int) (item.getDiscernModel().getY() / paintingActivity.currentTask.getPageHeight() * bitmap.getHeight()), (int) (item.getDiscernModel().getWidth() / paintingActivity.currentTask.getPageWidth() * bitmap.getWidth()), (int) (item.getDiscernModel().getHeight() / paintingActivity.currentTask.getPageHeight() * bitmap.getHeight()));
                        iv_stroke.setImageBitmap(newBitmap);
                    }

                    // The lookup runs off the UI thread after a one-second wait; an interrupt only
                    // prints its stack trace and the lookup still runs.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();

                            }
                            // A null result from StrokeManager for this check id and page counts
                            // as failure.
                            DiscernModel discernModel = StrokeManager.singleRecognize(paintingActivity.currentTask.getTaskId(), item.getDiscernModel().getCheckId(), item.getDiscernModel().getPageNum());

                            if (discernModel != null) {
                                paintingActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both value and changeValue take the new number and
                                        // isChange stays 0. The item joins erasureModels so the
                                        // next confirm takes the erased path, and the row is
                                        // redrawn by position unless it has already left data.
                                        item.getDiscernModel().setValue(discernModel.getValue());
                                        item.getDiscernModel().setChangeValue(discernModel.getValue());
                                        item.getDiscernModel().setIsChange(0);

                                        if (!erasureModels.contains(item)) {
                                            erasureModels.add(item);
                                        }

                                        int index = data.indexOf(item);
                                        if (index != -1) {
                                            notifyItemChanged(index);
                                        }
                                    }
                                });
                            } else {
                                paintingActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Failure shows the button again and re-enables the field,
                                        // so the user can retry or type a value.
                                        tv_discern_again.setVisibility(View.VISIBLE);
                                        tv_identify_value.setEnabled(true);
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        });

        // The same min and max bounds are compared against below and in the text watcher.
        tv_identify_scope.setText(item.getDiscernModel().getMinValue() + "~" + item.getDiscernModel().getMaxValue());
        tv_identify_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        if (item.getDiscernModel().getValue() != null) {
            iv_stroke.setImageBitmap(getStrokeImage(item.getDiscernModel()));
            tv_eraser.setVisibility(View.VISIBLE);
            // Locale.US fixes the decimal point that BigDecimal expects, and stripping zeros trims
            // the six places: 12.5 prints 12.500000 and shows 12.5, while 100.0 strips to 1E+2 and
            // toPlainString turns it back into 100.
            String value = String.format(Locale.US, "%.6f", item.getDiscernModel().getValue());
            tv_identify_value.setText("" + new BigDecimal(value).stripTrailingZeros().toPlainString());
            // The range check runs only for unfiltered items, and a filtered item gets the confirm
            // button in this branch. A value above max or below min shows 数值错误 instead of confirm.
            if (!paintingActivity.listAdapter.contains(item)) {
                if (item.getDiscernModel().getValue() > item.getDiscernModel().getMaxValue() || item.getDiscernModel().getValue() < item.getDiscernModel().getMinValue()) {
                    tv_hint.setText("数值错误");
                    tv_determine.setVisibility(View.GONE);
                    tv_hint.setVisibility(View.VISIBLE);
                } else {
                    tv_determine.setVisibility(View.VISIBLE);

                    tv_hint.setVisibility(View.GONE);
                }
            } else {
                tv_determine.setVisibility(View.VISIBLE);

                tv_hint.setVisibility(View.GONE);
                LogUtils.e("执行");
            }


        } else {
            // Without a value, an erased item keeps the erased look; any other item shows 未填写 with
            // a blank field and erase hidden.
            if (item.getIsErasure() == 1) {
                tv_determine.setVisibility(View.GONE);
                tv_hint.setVisibility(View.GONE);
                tv_discern_again.setVisibility(View.VISIBLE);
                tv_identify_value.setEnabled(false);
                iv_stroke.setImageBitmap(null);
            } else {
                tv_eraser.setVisibility(View.INVISIBLE);
                tv_hint.setText("未填写");
                // The single space trims to empty, so the watcher and confirm treat it as no
                // input.
                tv_identify_value.setText(" ");
                tv_determine.setVisibility(View.GONE);
                tv_hint.setVisibility(View.VISIBLE);
            }
        }

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtered items ignore edits. Empty text hides confirm, and a lone "." is skipped
                // because Double.parseDouble would throw on it.
                if (!paintingActivity.listAdapter.contains(item)) {
                    if (!TextUtils.isEmpty((tv_identify_value.getText().toString().trim()))) {


                        if (!tv_identify_value.getText().toString().trim().equals(".")) {
                            double inputValue = Double.parseDouble(tv_identify_value.getText().toString().trim());
                            LogUtils.e(inputValue);
                            // Rounding happens before the range test, so with max 10 a typed
                            // 10.000004 becomes 10.0 and passes.
                            inputValue = round(inputValue, 5);
                            LogUtils.e(inputValue);

                            // Only items outside erasureModels get the range check here. An erased
                            // item instead leaves erasureModels on its first edit, so the typed
                            // value ends the pending erase and later edits are range-checked.
                            if (!erasureModels.contains(item)) {
                                if (inputValue<= item.getDiscernModel().getMaxValue() &&inputValue>=item.getDiscernModel().getMinValue()) {
                                    tv_determine.setVisibility(View.VISIBLE);
                                    tv_hint.setVisibility(View.GONE);
                                }else {
                                    tv_determine.setVisibility(View.GONE);
                                    tv_hint.setVisibility(View.VISIBLE);
                                }

                            }

                            if (erasureModels.contains(item)) {
                                item.getDiscernModel().setIsChange(0);
                                item.setIsErasure(1);
                                erasureModels.remove(item);
                            }


                        }

                    } else {
                        tv_determine.setVisibility(View.GONE);
                        tv_hint.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Attached only after this bind's setText calls so they do not fire it, and stored in the
        // tag so the next bind of this holder can remove it.
        tv_identify_value.addTextChangedListener(textWatcher);
        tv_identify_value.setTag(textWatcher);


        // Toggles the item in listAdapter, the filter set; only items with a value can be
        // selected. Selecting shows confirm, and unselecting hides it again and shows the hint.
        ck_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getDiscernModel().getValue() != null) {
                    if (!paintingActivity.listAdapter.contains(item)) {
                        ck_.setImageResource(R.mipmap.icon_slices);
                        paintingActivity.listAdapter.add(item);
                        tv_determine.setVisibility(View.VISIBLE);
                        tv_hint.setVisibility(View.GONE);
                    } else {
                        ck_.setImageResource(R.mipmap.icon_slicesno);
                        paintingActivity.listAdapter.remove(item);
                        tv_determine.setVisibility(View.GONE);
                        tv_hint.setVisibility(View.VISIBLE);
                    }
                } else {
                    AActivityBase.showToast("当前值为空");
                }

            }
        });

        // The icon mirrors current membership because holders are reused.
        if (paintingActivity.listAdapter.contains(item)) {
            ck_.setImageResource(R.mipmap.icon_slices);
        } else {
            ck_.setImageResource(R.mipmap.icon_slicesno);
        }

        // Confirm hides the keyboard and drops focus first; typed text becomes changeValue only
        // when it parses, so empty text or a lone "." leaves changeValue as it was.
        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(tv_identify_value);
                tv_identify_value.clearFocus();

                if (!TextUtils.isEmpty((tv_identify_value.getText().toString().trim())) && !tv_identify_value.getText().toString().trim().equals(".")) {
                    item.getDiscernModel().setChangeValue(Double.parseDouble(tv_identify_value.getText().toString().trim()));
                }

                // isChange 1 marks a manual correction only for items neither filtered nor erased;
                // the branches below reset it to 0 in those cases.
                if (!paintingActivity.listAdapter.contains(item) && !erasureModels.contains(item)) {
                    item.getDiscernModel().setIsChange(1);
                }


                //过滤
                if (paintingActivity.listAdapter.contains(item)) {
                    LogUtils.e("setIsFiltration(1)执行");
                    // A filtered item is flagged on both the model and the row, and its change is
                    // dropped.
                    item.getDiscernModel().setIsFiltration(1);
                    item.getDiscernModel().setIsChange(0);
                    item.setIsFiltration(1);
                }

                //擦除
                if (erasureModels.contains(item)) {

                    item.getDiscernModel().setIsChange(0);
                    item.setIsErasure(1);
                    // The entry in discernStrokeAllList is matched by substring on the check id,
                    // and any match may be picked; its isChange is reset too, and a missing match
                    // is skipped.
                    DiscernModel discernModel = paintingActivity.discernStrokeAllList.stream().filter(model -> model.getCheckId().contains(item.getDiscernModel().getCheckId())).findAny().orElse(null);
                    if(discernModel !=null){
                        discernModel.setIsChange(0);
                    }
                    erasureModels.remove(item);
                }

                LogUtils.e("确定",item.getDiscernModel().getValue(),item.getDiscernModel().getIsChange());

                // The position is read before removal and used for both data.remove and
                // notifyItemRemoved.
                int index = data.indexOf(item);
                paintingActivity.discernModelList.remove(item.getDiscernModel());
                data.remove(index);
                notifyItemRemoved(index);

                // The dialog title count follows data.size(), so confirming the last row closes
                // the dialog.
                if (paintingActivity.dialogDiscern != null) {
                    paintingActivity.dialogDiscern.tv_error_num.setText("填报错误（" + data.size() + "）");

                    if (data.size() == 0) {
                        paintingActivity.dialogDiscern.dismiss();
                    }
                }

                // These lines only log the isChange of the item and of its matching stroke entry.
                LogUtils.e("isChange",item.getDiscernModel().getIsChange());
                DiscernModel discernModel = paintingActivity.discernStrokeAllList.stream().filter(model -> model.getCheckId().contains(item.getDiscernModel().getCheckId())).findAny().orElse(null);
                if(discernModel !=null){
                    LogUtils.e("isChange2",discernModel.getIsChange());
                }


            }
        });

        // The search action closes the keyboard and is consumed; any other action returns false so
        // default handling runs.
        tv_identify_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(tv_identify_value);
                    tv_identify_value.clearFocus();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Rounds half up through a BigDecimal built from Double.toString, so 2.345675 becomes 2.34568
     * at scale 5. A null value gives 0.0, and a negative scale throws.
     */
    public double round(Double v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal bigDecimal = v == null ? new BigDecimal("0.0") : new BigDecimal(Double.toString(v));
        BigDecimal result = bigDecimal.divide(new BigDecimal("1"), scale, BigDecimal.ROUND_HALF_UP);
        return result.doubleValue();
    }

    /**
     * 正则表达式验证
     *
     * @param num 验证的字符串
     * @return true 是数字 false 非数字
     */
    public boolean isNumeric(String num) {
        // Digits only, with zero or more allowed: an empty string returns true, while 1.5 or -3
        // return false.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(num).matches();
    }


    /**
     * Crops the model's area from a new snapshot of its page view, scaled as in re-recognize. It
     * returns null when there are no page fragments or the page's rl_content is null.
     */
    private Bitmap getStrokeImage(DiscernModel discernModel) {
        if (paintingActivity.drawPaintFragmentsList != null && paintingActivity.drawPaintFragmentsList.size() > 0) {
            RelativeLayout rl_content = paintingActivity.drawPaintFragmentsList.get(discernModel.getPageNum() - 1).rl_content;
            if (rl_content != null) {
                rl_content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                rl_content.setDrawingCacheEnabled(true);
                rl_content.destroyDrawingCache();
                Bitmap bitmap = rl_content.getDrawingCache();

                Bitmap newBitmap = Bitmap.createBitmap(bitmap, (int) (discernModel.getX() / paintingActivity.currentTask.getPageWidth() * bitmap.getWidth()), (int) (discernModel.getY() / paintingActivity.currentTask.getPageHeight() * bitmap.getHeight()), (int) (discernModel.getWidth() / paintingActivity.currentTask.getPageWidth() * bitmap.getWidth()), (int) (discernModel.getHeight() / paintingActivity.currentTask.getPageHeight() * bitmap.getHeight()));

                return newBitmap;
            }
        }
        return null;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(View view) {
        // Hides the soft keyboard of the window that holds the given view.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
