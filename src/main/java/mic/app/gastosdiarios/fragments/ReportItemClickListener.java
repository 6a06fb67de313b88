/*
 * Routes item clicks in the report-by-category selection lists to one of four
 * FragmentReportByCategory handlers chosen by action: category, account, period, or type for any
 * other value. Each handler receives the clicked position and id plus the same captured dialog,
 * TextView, list and fragment, so one listener class serves every list. The caller fixes action at
 * construction.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

public final class ReportItemClickListener implements AdapterView.OnItemClickListener {

    public final FragmentReportByCategory reportByCategory;
    public final TextView textView;
    /**
     * A raw List whose element type is left to the handlers; the constructor keeps the caller's
     * reference.
     */
    public final List list;
    public final Dialog dialog;
    // Selects which handler onItemClick dispatches to.
    public final int action;

    /**
     * action is not range-checked. 0, 1 and 2 pick the category, account and period handlers, and
     * every other int, for example 3 or -1, falls through to the type handler.
     */
    public ReportItemClickListener(@NonNull FragmentReportByCategory reportByCategory,
                                   @NonNull TextView textView, @NonNull List list,
                                   @NonNull Dialog dialog, int action) {
        this.action = action;
        this.reportByCategory = reportByCategory;
        this.textView = textView;
        this.list = list;
        this.dialog = dialog;
    }

    /**
     * Takes the same arguments as the first constructor with list and textView swapped. Both
     * build an identical listener, so the argument order only picks the overload.
     */
    public ReportItemClickListener(@NonNull FragmentReportByCategory reportByCategory,
                                   @NonNull List list, @NonNull TextView textView,
                                   @NonNull Dialog dialog, int action) {
        this.action = action;
        this.reportByCategory = reportByCategory;
        this.list = list;
        this.textView = textView;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (action) {
            case 0: {
                // Each handler takes the adapter arguments first and the captured state after
                // them, with the fragment last.
                FragmentReportByCategory.onCategoryItemClick(position, id, dialog, view, parent, textView, list,
                        reportByCategory);
                break;
            }
            case 1: {
                FragmentReportByCategory.onAccountItemClick(position, id, dialog, view, parent, textView, list,
                        reportByCategory);
                break;
            }
            case 2: {
                FragmentReportByCategory.onPeriodItemClick(position, id, dialog, view, parent, textView, list,
                        reportByCategory);
                break;
            }
            default: {
                FragmentReportByCategory.onTypeItemClick(position, id, dialog, view, parent, textView, list,
                        reportByCategory);
                break;
            }
        }
    }
}
