/*
 * Builds a share file from rows handed in by a screen. Each setFileExcel... method sets the title,
 * the file name and two headers, and appends the same rows twice: once as typed ModelExport
 * figures for the spreadsheet and once as formatted strings for the CSV text. The view shows the
 * title with Excel, CSV and close buttons. share writes the chosen form with writeExcel or
 * writeCSV and passes it to a chooser through a FileProvider uri. The lists only grow, so each
 * instance takes one setter call.
 */
package mic.app.gastosdiarios.dialogs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Exports the rows a screen shows: init(context), one setFileExcel... call, then show(). The dialog
 * writes them into the temporary folder as a spreadsheet (.xls) or as CSV text, and hands the file
 * to the apps that take one (ACTION_SEND).
 */
public class DialogShare extends DialogFragment {

    private static final String TAG = "DIALOG_SHARE";
    /**
     * FileProvider.getUriForFile fails unless this matches the authority of a provider the app
     * declares, with paths that include the temporary folder.
     */
    private static final String AUTHORITY = "mic.app.gastosdiarios.provider";
    private static final int ALL_YEARS = 0;
    private static final int ALL_MONTHS = 13;

    private Context context;
    private Functions functions;
    private Currency currency;
    private String title = "";
    private String fileName = "";
    // Days of the agenda (day, income, expense, balance), otherwise records.
    private boolean isDays;
    /**
     * Headers of the spreadsheet, which splits the amount into income and expense columns (eight
     * columns for records).
     */
    private String[] header = {};
    /**
     * Headers of the CSV text, which has one signed amount column (seven columns for records).
     */
    private String[] headerCSV = {};
    /**
     * Rows already formatted as text, in headerCSV order.
     */
    private final List<String[]> listCSV = new ArrayList<>();
    /**
     * The same rows as numbers and dates, read by writeExcel.
     */
    private final List<ModelExport> listExport = new ArrayList<>();

    public static DialogShare init(Context context) {
        DialogShare dialogShare = new DialogShare();
        dialogShare.context = context;
        dialogShare.functions = new Functions(context);
        dialogShare.currency = new Currency(context);
        dialogShare.setStyle(STYLE_NO_TITLE, 0);
        return dialogShare;
    }

    /**
     * The rows of the movement list; year 0 stands for all years and month 13 for all months.
     */
    public void setFileExcelFromMovementList(Cursor cursor, int year, int month) {
        String all = context.getString(R.string.all);
        // Months run 1 to 12 and index the months array from 0, so month 3 reads entry 2.
        String monthName = month == ALL_MONTHS ? all : functions.getElementFromResource(month - 1, R.array.months);
        String yearName = year == ALL_YEARS ? all : String.valueOf(year);
        title = context.getString(R.string.title_movements) + ": " + monthName + " " + yearName;
        // E.g. year 0 and month 13 give "movements_all_all"; a set month goes through doubleDigit.
        fileName = "movements_" + (year == ALL_YEARS ? "all" : year) + "_"
                + (month == ALL_MONTHS ? "all" : functions.doubleDigit(month));
        setRecords(cursor);
    }

    /**
     * The days of an agenda month: rows {day, income, expense, balance} already formatted, and their
     * figures.
     */
    public void setFileExcelFromAgenda(int year, int month, List<String[]> rows, List<ModelExport> list) {
        title = context.getString(R.string.title_agenda) + ": "
                + functions.getElementFromResource(month - 1, R.array.months) + " " + year;
        fileName = "agenda_" + year + "_" + functions.doubleDigit(month);
        isDays = true;
        header = getTexts(R.string.day, R.string.income, R.string.expense, R.string.balance);
        // Both forms use the same four columns, so they share one header array.
        headerCSV = header;
        // addAll copies the list entries, but the String arrays in them are the caller's own.
        listCSV.addAll(rows);
        listExport.addAll(list);
    }

    /**
     * All the records of one agenda day.
     */
    public void setFileExcelAgendaDetail(String date, Cursor cursor) {
        setDay(date);
        setRecords(cursor);
    }

    /**
     * The records of one agenda day as its cell shows them: rows {item, date, time, account,
     * category, signed amount, detail} and the records with their income and expense.
     */
    public void setFileExcelAgendaDetail(String date, List<String[]> rows, List<ModelExport> list) {
        setDay(date);
        // The rows must follow headerCSV order, and the list must supply what the record branch of
        // writeExcel reads.
        setHeaders();
        listCSV.addAll(rows);
        listExport.addAll(list);
    }

    private void setDay(String date) {
        title = context.getString(R.string.title_agenda) + ": " + date;
        fileName = "agenda_day";
    }

    /**
     * The two headers differ in width and order: the spreadsheet puts detail before separate
     * income and expense columns, while the CSV puts one amount before detail.
     */
    private void setHeaders() {
        header = getTexts(R.string.export_item, R.string.export_date, R.string.export_time, R.string.account,
                R.string.export_category, R.string.export_detail, R.string.income, R.string.expense);
        headerCSV = getTexts(R.string.export_item, R.string.export_date, R.string.export_time, R.string.account,
                R.string.export_category, R.string.export_amount, R.string.export_detail);
    }

    private String[] getTexts(int... ids) {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = context.getString(ids[i]);
        }
        return texts;
    }

    /**
     * Reads the rows of table_movements in the same two forms as the agenda's day detail.
     */
    private void setRecords(Cursor cursor) {
        // Headers are set even for an empty cursor, so the file still gets its title and header
        // rows.
        setHeaders();
        Database database = new Database(context);
        // moveToFirst rewinds the cursor, so its earlier position does not matter; the cursor is
        // read here but not closed.
        if (cursor.moveToFirst()) {
            int item = 1;
            do {
                String date = database.getString(cursor, "date");
                String time = database.getString(cursor, "time");
                String account = database.getString(cursor, "account");
                String category = database.getString(cursor, "category");
                String detail = database.getString(cursor, "detail");
                // Only the sign "+" counts as income; any other value makes the record an expense.
                boolean income = database.getString(cursor, "sign").equals("+");
                double amount = database.getDouble(cursor, "amount");
                // The amount lands in one column and the other gets 0. E.g. an expense of 25 gives
                // income 0 and expense 25, and a CSV amount formatted from −25.
                listExport.add(new ModelExport(item, date, time, account, category, detail,
                        income ? amount : 0, income ? 0 : amount));
                listCSV.add(new String[]{String.valueOf(item), date, time, account, category,
                        currency.format(income ? amount : -amount), detail});
                item++;
            } while (cursor.moveToNext());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        Theme theme = new Theme(context, view);
        theme.setDialogLinearLayout(R.id.layoutMain);
        theme.setTitleDialog(R.id.titleDialog);
        TextView textLine1 = theme.setTextDialog(R.id.textLine1);
        textLine1.setText(title);
        theme.setButton(R.id.buttonExcel).setOnClickListener(v -> share(".xls", "application/vnd.ms-excel"));
        theme.setButton(R.id.buttonCsv).setOnClickListener(v -> share(".csv", "text/csv"));
        theme.setButton(R.id.buttonClose).setOnClickListener(v -> dismiss());
        return view;
    }

    private void share(String extension, String type) {
        // The file sits in the temporary folder under fileName plus the extension, so a later
        // export with the same name writes to the same file.
        File file = new File(new FileManager(context).getFolderTemporary(), fileName + extension);
        try {
            if (extension.equals(".xls")) {
                writeExcel(file);
            } else {
                writeCSV(file);
            }
        } catch (IOException | WriteException | RuntimeException e) {
            Log.e(TAG, "error: " + e.getMessage());
            Toast.makeText(context, context.getString(R.string.share_error) + "\n" + file.getName(), Toast.LENGTH_LONG).show();
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Lets the app picked in the chooser read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.popup_menu_03)));
        // The dialog closes once the chooser starts; the file stays in the temporary folder.
        dismiss();
    }

    /**
     * Row 0 holds the title, row 1 the headers, then one row per day or record. Figures are number
     * cells and the dates and times of the records date cells.
     */
    private void writeExcel(File file) throws IOException, WriteException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet(context.getString(R.string.app_name), 0);
        // jxl date patterns: day/month/year for dates, and 12-hour time with an AM/PM marker for
        // times.
        WritableCellFormat dateFormat = new WritableCellFormat(new DateFormat("dd/MM/yyyy"));
        WritableCellFormat timeFormat = new WritableCellFormat(new DateFormat("hh:mm a"));
        sheet.addCell(new Label(0, 0, title));
        for (int column = 0; column < header.length; column++) {
            sheet.addCell(new Label(column, 1, header[column]));
        }
        int row = 2;
        for (ModelExport model : listExport) {
            // Column 0 holds getPeriod as a number in both layouts; the other columns follow
            // header.
            sheet.addCell(new Number(0, row, model.getPeriod()));
            if (isDays) {
                sheet.addCell(new Number(1, row, model.getIncome()));
                sheet.addCell(new Number(2, row, model.getExpense()));
                sheet.addCell(new Number(3, row, model.getBalance()));
            } else {
                sheet.addCell(new DateTime(1, row, model.getDate(), dateFormat));
                sheet.addCell(new DateTime(2, row, model.getTime(), timeFormat));
                sheet.addCell(new Label(3, row, model.getAccount()));
                sheet.addCell(new Label(4, row, model.getCategory()));
                sheet.addCell(new Label(5, row, model.getDetail()));
                sheet.addCell(new Number(6, row, model.getIncome()));
                sheet.addCell(new Number(7, row, model.getExpense()));
            }
            row++;
        }
        // The cells reach the file on write, and close then releases the workbook, so both calls
        // are needed in this order.
        workbook.write();
        workbook.close();
    }

    /**
     * Every field is quoted, since the formatted amounts may hold commas.
     */
    private void writeCSV(File file) throws IOException {
        // UTF-8 keeps accented names intact, and try-with-resources closes the stream even when a
        // write fails.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(toLine(new String[]{title}));
            writer.write(toLine(headerCSV));
            for (String[] row : listCSV) {
                writer.write(toLine(row));
            }
        }
    }

    private String toLine(String[] fields) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            // Quotes inside a field are doubled, so a"b is written as "a""b"; each line ends with
            // CR LF, as RFC 4180 uses.
            line.append(i > 0 ? "," : "").append('"').append(fields[i].replace("\"", "\"\"")).append('"');
        }
        return line.append("\r\n").toString();
    }
}
