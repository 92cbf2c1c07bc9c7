/*
 * Shows one page of a painting task together with a table of recognition results for that page. It
 * puts the page bitmap from PaintingActivity.drawPaintFragmentsList in an image view and overlays
 * a ZBCanvasFrame. The frame is sized to the page aspect ratio after layout and draws the page's
 * strokes whose getE() is 0. The DiscernModel JSON is filtered to this page and laid out as a
 * grid. The constructor stores its inputs in fields and arguments, onCreate restores them after a
 * rebuild, onCreateView binds the views, and onActivityCreated does all drawing. That last step
 * needs paintingActivity and its currentTask.
 */
package com.welraria.papercloud.view.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.blankj.utilcode.util.LogUtils;
import com.welraria.papercloud.R;
import com.welraria.papercloud.model.DiscernModel;
import com.welraria.papercloud.model.TaskFileModel;
import com.welraria.papercloud.model.TemplateMetadataModel;
import com.welraria.papercloud.pen.ZBCanvasFrame;
import com.welraria.papercloud.view.activity.AActivityBase;
import com.welraria.papercloud.view.activity.PaintingActivity;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

public class TableFragment extends Fragment {


    private RelativeLayout rlAll, rlCardView;
    private CardView cvCanvas;
    private ImageView ivBitmap;
    private TableLayout tabLayout;
    private TaskFileModel currentTask;
    private int pageNum;
    private PaintingActivity paintingActivity;
    private TextView tvPage;
    /**
     * The root inflated in onCreateView. initView reads it, so it must be assigned first.
     */
    View view;
    TemplateMetadataModel signModel;
    String discernStrokeString;
    private int pageCount;
    /**
     * Created in onActivityCreated but added to rlCardView only in the global-layout callback,
     * once the size is known.
     */
    ZBCanvasFrame zbCanvasFrame;

    /**
     * pageNum is 1-based. It is shown as "pageNum/pageCount" and indexes drawPaintFragmentsList at
     * pageNum - 1. The values are kept in the arguments too, for a fragment the system rebuilds.
     */
    public TableFragment(int pageNum, PaintingActivity paintingActivity, TemplateMetadataModel signModel,String discernStrokeString,int pageCount) {
        this.pageNum = pageNum;
        this.paintingActivity = paintingActivity;
        this.signModel = signModel;
        this.discernStrokeString=discernStrokeString;
        this.pageCount=pageCount;
        Bundle bundle = new Bundle();
        bundle.putInt("pageNum", pageNum);
        bundle.putSerializable("signModel", signModel);
        bundle.putString("discernStrokeString", discernStrokeString);
        bundle.putInt("pageCount", pageCount);
        setArguments(bundle);
    }

    /**
     * Used by the system when it rebuilds the screen (rotation, process death).
     */
    public TableFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system: the values come back from the arguments, and the painting screen
        // is looked up as TableActivity does.
        if (paintingActivity == null) {
            pageNum = getArguments().getInt("pageNum");
            signModel = (TemplateMetadataModel) getArguments().getSerializable("signModel");
            discernStrokeString = getArguments().getString("discernStrokeString");
            pageCount = getArguments().getInt("pageCount");
            paintingActivity = (PaintingActivity) AActivityBase.findActivity(PaintingActivity.class);
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the field before initView runs, because initView looks views up through it.
        view = inflater.inflate(R.layout.fragment_table, container, false);
        initView();
        view.setTag(pageNum);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without the painting activity, only the layout is shown and a log line is written.
        if (paintingActivity != null) {

            LogUtils.e("" + pageNum);
            if (paintingActivity != null) {
                currentTask = paintingActivity.currentTask;
            }
            tvPage.setText(pageNum + "/" + pageCount);
            // pageNum is 1-based and the list is 0-based, so page 1 reads index 0.
            Bitmap bitmap = paintingActivity.drawPaintFragmentsList.get(pageNum - 1).getBitmap();
            ivBitmap.setImageBitmap(bitmap);

            // The canvas takes the page width and height from the current task as its own
            // dimensions.
            zbCanvasFrame = new ZBCanvasFrame(getActivity(), currentTask.getPageWidth(), currentTask.getPageHeight());
            // size the canvas to the page aspect ratio once the container has been measured
            rlAll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener on its first call makes the sizing run once. Otherwise
                    // every later layout pass would try to add the canvas again.
                    rlAll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The height-to-width ratio decides which side limits the canvas. For example,
                    // with ratio 1.5 and a 1000×1200 container, 1000 × 1.5 = 1500 exceeds 1200, so
                    // the canvas is 1200 / 1.5 = 800 wide and 1200 high.
                    double ratio = paintingActivity.currentTask.getPageHeight() / paintingActivity.currentTask.getPageWidth();

                    if ((rlAll.getMeasuredWidth() * ratio) > rlAll.getMeasuredHeight()) {
                        int width = (int) (rlAll.getMeasuredHeight() / ratio);
                        int height = rlAll.getMeasuredHeight();
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                        zbCanvasFrame.setLayoutParams(layoutParams);
                    } else {
                        // Width-bound case: the canvas fills the width and height follows the
                        // ratio. With ratio 1.0 in a 1000×1200 container, it is 1000×1000.
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(rlAll.getMeasuredWidth(), (int) (rlAll.getMeasuredWidth() * ratio));
                        zbCanvasFrame.setLayoutParams(layoutParams);
                    }


                    rlCardView.addView(zbCanvasFrame);
                    // Only strokes of this page whose getE() is 0 are drawn on the canvas.
                    zbCanvasFrame.drawStrokes(paintingActivity.drawPaintFragmentsList.get(pageNum - 1).currentPageStrokes.stream().filter(s -> s.getE() == 0).collect(Collectors.toList()));
                }
            });
            // When parsing yields null, no table is built. The layout listener is already
            // registered, so the canvas still appears.
            List<DiscernModel> discernModels = JSONArray.parseArray(discernStrokeString, DiscernModel.class);
            if (discernModels==null){
                return;
            }
            // Only results whose page number equals this fragment's pageNum go into the table.
            List<DiscernModel> discernModelList = discernModels.stream()
                    .filter(s -> s.getPageNum() == pageNum)
                    .collect(Collectors.toList());

            // The largest column and row numbers set the grid size. An empty list gives empty
            // Optionals, and both stay 0.
            Comparator<DiscernModel> comparator = Comparator.comparing(DiscernModel::getColumnNum);
            Optional<DiscernModel> max = discernModelList.stream().max(comparator);
            int columnNumMax = 0;
            if (max != null && max.isPresent()) {
                columnNumMax = max.get().getColumnNum();
            }
            Optional<DiscernModel> max1 = discernModelList.stream()
                    .max(Comparator.comparing(DiscernModel::getRowNum));
            int rowNumMax = 0;
            if (max1 != null && max1.isPresent()) {
                rowNumMax = max1.get().getRowNum();
            }

            LogUtils.e("rowNumMax行" + rowNumMax, "columnNumMax列" + columnNumMax);
            tabLayout.setStretchAllColumns(true);
            // A table is built only when both maxima are above zero. The bounds are inclusive,
            // with index 0 for the header row and name column. For example, rowNumMax 3 and
            // columnNumMax 4 give 4 rows of 5 cells.
            if (rowNumMax != 0 && columnNumMax != 0) {
                for (int i = 0; i <= rowNumMax; i++) {
                    TableRow tableRow = new TableRow(getActivity());
                    tableRow.setBackgroundColor(Color.WHITE);
                    // The header row has a 300-wide "name" cell, then column numbers 1 through
                    // columnNumMax in 200-wide cells.
                    if (i == 0) {
                        for (int j = 0; j <= columnNumMax; j++) {
                            if (i == 0 && j == 0) {
                                TextView viewById = new TextView(getActivity());
                                viewById.setText("名称");
                                viewById.setWidth(300);
                                viewById.setBackground(getActivity().getDrawable(R.drawable.border_tab));
                                viewById.setGravity(Gravity.LEFT);
                                tableRow.addView(viewById);
                            } else {
                                TextView viewById = new TextView(getActivity());
                                viewById.setText("" + j);
                                viewById.setWidth(200);
                                viewById.setBackground(getActivity().getDrawable(R.drawable.border_tab));
                                viewById.setGravity(Gravity.CENTER);
                                tableRow.addView(viewById);
                            }
                        }
                    } else {
                        for (int j = 0; j <= columnNumMax; j++) {
                            // The name comes from any result in this row. If results in one row
                            // carry different names, which one is shown is not fixed. With no
                            // result, the cell stays empty but is still added, so the columns line
                            // up.
                            if (j == 0) {
                                int finalI = i;
                                DiscernModel discernModel = discernModelList.stream().filter(s -> s.getRowNum() == finalI).findAny().orElse(null);

                                TextView viewById = new TextView(getActivity());

                                if (discernModel != null) {

                                    viewById.setText("" + discernModel.getName());
                                }

                                // With one line maximum, long names end in an ellipsis.
                                viewById.setEllipsize(TextUtils.TruncateAt.END);
                                viewById.setWidth(300);
                                viewById.setBackground(getActivity().getDrawable(R.drawable.border_tab));
                                viewById.setMaxLines(1);
                                viewById.setGravity(Gravity.LEFT);
                                tableRow.addView(viewById);
                            } else {
                                int finalI = i;
                                int finalJ = j;
                                DiscernModel discernModel = discernModelList.stream().filter(s -> s.getRowNum() == finalI && s.getColumnNum() == finalJ).findAny().orElse(null);
                                // A missing result or a null value gives a blank bordered cell, so
                                // the grid keeps its shape.
                                if (discernModel == null || discernModel.getValue() == null) {
                                    TextView viewById = new TextView(getActivity());
                                    viewById.setText(" ");
                                    viewById.setWidth(200);
                                    viewById.setBackground(getActivity().getDrawable(R.drawable.border_tab));
                                    viewById.setGravity(Gravity.CENTER);
                                    tableRow.addView(viewById);

                                } else {
                                    TextView viewById = new TextView(getActivity());
                                    // Locale.ROOT fixes the dot as the decimal separator before
                                    // BigDecimal parses the text. stripTrailingZeros and
                                    // toPlainString trim the digits without exponent form:
                                    // 12.500000 becomes "12.5", 3.000000 becomes "3", and
                                    // 100.000000 becomes "100".
                                    String formatted = String.format(Locale.ROOT, "%.6f", discernModel.getChangeValue());
                                    BigDecimal bigDecimal = new BigDecimal(formatted);
                                    bigDecimal = bigDecimal.stripTrailingZeros();
                                    String toPlainString = bigDecimal.toPlainString();
                                    // Values with isChange equal to 1 are shown in red, and all
                                    // others in black.
                                    if (discernModel.getIsChange() == 1) {
                                        viewById.setText("" + toPlainString);
                                        viewById.setTextColor(getActivity().getColor(R.color.red));
                                    } else {
                                        viewById.setText("" + toPlainString);
                                        viewById.setTextColor(getActivity().getColor(R.color.black));
                                    }

                                    viewById.setWidth(200);
                                    viewById.setBackground(getActivity().getDrawable(R.drawable.border_tab));
                                    viewById.setGravity(Gravity.CENTER);
                                    tableRow.addView(viewById);
                                }
                            }
                        }
                    }
                    // Each finished row is added to the table, filling its width.
                    TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
                    tabLayout.addView(tableRow, layoutParams);
                }

            }

        } else {
            LogUtils.e("paintingActivity==NULL");
        }
    }

    /**
     * Looks up views through the view field, so it works only after onCreateView has assigned it.
     */
    private void initView() {
        rlAll = view.findViewById(R.id.rl_all);
        cvCanvas = view.findViewById(R.id.cv_canvas);
        rlCardView = view.findViewById(R.id.rl_cardView);
        ivBitmap = view.findViewById(R.id.iv_bitmap);
        tabLayout = view.findViewById(R.id.tab_layout);
        tvPage = view.findViewById(R.id.tv_page);
    }

}
