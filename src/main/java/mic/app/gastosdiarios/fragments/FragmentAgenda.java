/*
 * Shows one month of money movements as a 6×7 calendar grid or as a day-by-day list, with each
 * day's income, expense and running balance. The month, year, view style, income/expense toggles
 * and category filter are restored from shared preferences when the view is created. Every
 * navigation or filter change goes through update(), which clears the cells, re-reads the sums
 * from the database, redraws the grid and list, sets the header controls and saves the state back.
 * Tapping a day opens a licensed-only detail dialog of that day's movements, which can be edited
 * or exported. An account popup changes which accounts the sums cover.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCalendar;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.dialogs.DialogShare;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCalendar;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelCell;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.MenuRecords;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentAgenda extends Fragment {

    /**
     * Tag used for the log line that records the month header text.
     */
    private static final String TAG = "MY_CALENDAR";

    // Estilos del calendario.
    private static final int STYLE_CALENDAR = 0;
    /**
     * Value stored under "agenda_type"; any value other than STYLE_CALENDAR is treated as the list
     * view.
     */
    private static final int STYLE_LINEAR = 1;

    // Saltos del calendario.
    private static final int AGENDA_GO_LEFT = 0;
    /**
     * Only these two values move the month; go() ignores any other direction.
     */
    private static final int AGENDA_GO_RIGHT = 1;

    // Tamaños de texto de las celdas.
    private static final int TEXT_SMALL = 0;

    // Opciones del menú Acción.
    private static final int FRAGMENT_ADD_INCOME = 0;
    /**
     * These values also go to the "pager_index" preference when the add-records screen opens.
     */
    private static final int FRAGMENT_ADD_EXPENSE = 1;
    private static final int FRAGMENT_TRANSFER = 2;
    /**
     * Opens the add-records screen without writing "pager_index", so that screen keeps its last
     * page.
     */
    private static final int LAST_FRAGMENT = 3;

    // Modos de selección de cuentas.
    private static final int SELECTION_ONE_ACCOUNT = 1;
    /**
     * These modes are saved under "account_selection" and match the choices in the account popup.
     */
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;

    /**
     * Restored from "agenda_type" and toggled by the list/calendar button.
     */
    private int calendarStyle;
    /**
     * One-based month (1 to 12), the same as the stored dates; readingDatabase subtracts one for
     * Calendar.
     */
    private int calendarMonth;
    private int calendarYear;
    private String calendarMonthName;
    /**
     * "*" when both income and expense are shown, "+" or "-" when only one is; updateControls sets
     * it on every update.
     */
    private String calendarSign;
    /**
     * Holds the localized "all" string when no category filter applies; getSql and getCursor
     * compare against that exact text.
     */
    private String calendarCategory;

    /**
     * Holds the 42 grid cells in row-major order, row 1 columns 1 to 7 first; readingDatabase
     * relies on this order to place day 1.
     */
    private final List<ModelCell> listModelCell = new ArrayList<>();
    /**
     * One entry per day of the shown month, in day order; it backs both the list view and the
     * month export.
     */
    private final List<ModelCalendar> listModelCalendar = new ArrayList<>();
    /**
     * These two export lists are shared by the month export and the day-detail export, and each
     * export rebuilds them before use.
     */
    private final List<String[]> listCSV = new ArrayList<>();
    private final List<ModelExport> listExport = new ArrayList<>();
    /**
     * Stays null until the first updateCalendar call; a new adapter is made on each update.
     */
    private AdapterCalendar adapter;

    private ListView listBalance;
    private ImageButton imageList;
    private ImageButton imageShare;
    private ImageButton imageExpense;
    private ImageButton imageIncome;
    private LinearLayout layoutCalendar;
    private LinearLayout layoutList;
    private LinearLayout layoutProgress;
    private TextView textMonth;
    private TextView spinnerCategories;

    /**
     * These flags are set when a record in a detail dialog is tapped for editing, so that closing
     * the dialog only reloads the month if something may have changed.
     */
    private boolean isListEdited;
    private boolean isCellEdited;

    private View view;
    private Activity activity;
    private SharedPreferences preferences;
    private Context context;
    private Database database;
    private Currency currency;
    private Functions functions;
    private CustomDialog customDialog;
    private Theme theme;
    private PurchaseManager purchaseManager;
    /**
     * These two flags decide which amounts the cells show and which sign the category picker and
     * day detail use.
     */
    private boolean showExpense;
    private boolean showIncome;

    /**
     * Text describing the currently selected accounts; it is also stored in each ModelCalendar
     * row.
     */
    private String selectedAccount;
    private TextView textSelectedAccount;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps both references because later code needs an Activity (for its inflater and
        // transitions) and a Context.
        activity = (Activity) context;
        this.context = context;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_agenda, container, false);

        // Inicializa las variables.
        currency = new Currency(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        purchaseManager = new PurchaseManager(context);
        theme = new Theme(context, view);
        database = new Database(context);
        // Default month and year come from the current date, so a fresh install opens on the
        // present month.
        selectedAccount = functions.getSelectedAccounts(database);
        preferences = functions.getSharedPreferences();
        calendarMonthName = preferences.getString("agenda_name_month", functions.getMonthName(functions.getDate()));
        calendarMonth = preferences.getInt("agenda_number_month", functions.getMonthInteger(functions.getDate()));
        calendarYear = preferences.getInt("agenda_number_year", functions.getYearInteger(functions.getDate()));
        calendarSign = preferences.getString("agenda_sign", "*");
        calendarStyle = preferences.getInt("agenda_type", STYLE_CALENDAR);
        showExpense = preferences.getBoolean("agenda_show_expense", true);
        showIncome = preferences.getBoolean("agenda_show_income", true);
        calendarCategory = preferences.getString("agenda_category", context.getString(R.string.all));

        // Borra las fechas guardadas.
        preferences.edit().putString("first_date", "").apply();
        preferences.edit().putString("last_date", "").apply();

        // Ajusta el toolbar.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        Objects.requireNonNull(appCompatActivity);
        appCompatActivity.setSupportActionBar(toolbar);
        // Empties any menu left on the shared toolbar so this screen's header icons are the only
        // actions.
        toolbar.getMenu().clear();

        // Asigna los listener a los botones del menú inferior.
        ActivityMain.actionButtonAccount.setOnClickListener(v -> showPopupAccounts(ActivityMain.toolbar));

        // Asigna recursos a los componentes.
        textSelectedAccount = theme.setTextView(R.id.textSelectedAccount);
        setTextSelectedAccount(selectedAccount);

        theme.setLayoutMain(R.id.layoutMain);
        layoutCalendar = view.findViewById(R.id.layoutCalendar);
        layoutList = view.findViewById(R.id.layoutList);
        layoutProgress = view.findViewById(R.id.layoutProgress);
        listBalance = theme.setListView(R.id.listBalances, 5);
        // The list row position equals the index in listModelCalendar, because the adapter is
        // built from that same list.
        listBalance.setOnItemClickListener((parent, view, position, id) -> {
            ModelCalendar calendar = listModelCalendar.get(position);
            showDialogDetailFromList(calendar.getDate(), calendar.getDayBalance());
        });


        View buttonLeft = theme.setImageButtonCell(R.id.buttonLeft);
        View buttonRight = theme.setImageButtonCell(R.id.buttonRight);
        textMonth = theme.setCellSunday(R.id.textMonth);
        imageList = theme.setImageButtonToolbar(R.id.imageList);
        imageShare = theme.setImageButtonToolbar(R.id.imageShare);
        imageIncome = theme.setImageButtonToolbar(R.id.imageIncome);
        imageExpense = theme.setImageButtonToolbar(R.id.imageExpense);
        spinnerCategories = theme.setSpinner(R.id.spinnerCategories);

        imageList.setImageResource(R.drawable.simple_agenda_list_white);
        imageShare.setImageResource(R.drawable.simple_share_white);
        spinnerCategories.setText(calendarCategory);

        // Configura los listener los elementos de la cabecera del calendario.
        buttonLeft.setOnClickListener(v -> go(AGENDA_GO_LEFT));
        buttonRight.setOnClickListener(v -> go(AGENDA_GO_RIGHT));
        textMonth.setOnClickListener(v -> showDialogMonths());
        imageList.setOnClickListener(v -> onCalendarStyleClicked());
        imageShare.setOnClickListener(v -> showDialogShare());
        imageIncome.setOnClickListener(v -> onIncomeClicked());
        imageExpense.setOnClickListener(v -> onExpenseClicked());
        spinnerCategories.setOnClickListener(v -> showDialogCategories());

        // Builds the grid before onResume calls update(), which fills the cells.
        createCalendar();
        return view;
    }


    /**
     * Links the 42 cells to their layout ids r1c1 through r6c7, labels the weekday header for the
     * chosen first day of the week, and inflates one cell view into each slot with a tap listener.
     * It must run before update(), because update() clears and fills listModelCell.
     */
    private void createCalendar() {

        for (int line = 1; line <= 6; line++) {
            for (int column = 1; column <= 7; column++) {
                String cellName = "r" + line + "c" + column;
                // getIdentifier returns 0 when no view with that name exists in the layout.
                listModelCell.add(new ModelCell(getResource(cellName)));
            }
        }

        // Asigna los resources a los campos.
        TextView header1 = theme.setHeaderText(R.id.h1);
        TextView header2 = theme.setHeaderText(R.id.h2);
        TextView header3 = theme.setHeaderText(R.id.h3);
        TextView header4 = theme.setHeaderText(R.id.h4);
        TextView header5 = theme.setHeaderText(R.id.h5);
        TextView header6 = theme.setHeaderText(R.id.h6);
        TextView header7 = theme.setHeaderText(R.id.h7);
        List<String> list = functions.getListFromResource(R.array.week_days);

        // Establece el primer día de la semana.
        String weekDayOfStart = preferences.getString("week_start_day", "sunday");
        // With a Monday start the header shifts left by one, and the list's first entry moves to
        // the last column to match readingDatabase's offset.
        if (weekDayOfStart.equals("monday")) {
            header1.setText(shortDay(list.get(1)));
            header2.setText(shortDay(list.get(2)));
            header3.setText(shortDay(list.get(3)));
            header4.setText(shortDay(list.get(4)));
            header5.setText(shortDay(list.get(5)));
            header6.setText(shortDay(list.get(6)));
            header7.setText(shortDay(list.get(0)));
        } else {
            header1.setText(shortDay(list.get(0)));
            header2.setText(shortDay(list.get(1)));
            header3.setText(shortDay(list.get(2)));
            header4.setText(shortDay(list.get(3)));
            header5.setText(shortDay(list.get(4)));
            header6.setText(shortDay(list.get(5)));
            header7.setText(shortDay(list.get(6)));
        }
        theme.setHeaderText(R.id.head1);
        theme.setHeaderText(R.id.head2);
        theme.setHeaderText(R.id.head3);
        theme.setHeaderText(R.id.head4);

        // Inserta el layout.
        for (ModelCell cell : listModelCell) {
            ViewGroup parentLayout = view.findViewById(cell.getId());
            View viewChild = activity.getLayoutInflater().inflate(R.layout.cell_agenda, parentLayout, false);
            cell.setCellView(context, parentLayout, viewChild);
            // The listener reads the cell's date and balance when tapped, so it always uses the
            // values of the last update.
            cell.getLayoutCell().setOnClickListener(v -> showDialogDetailFromCell(cell.getDate(), cell.getBalance()));
        }
    }

    /**
     * Picks a month within the current year. The list position is zero-based, so position 0
     * becomes month 1.
     */
    private void showDialogMonths() {
        String title = textMonth.getText().toString();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ArrayList<String> items = getMonths();
        ListView listView = functions.createListToChoose(dialog, title, items);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            calendarMonth = position + 1;
            calendarMonthName = items.get(position);
            String month = calendarMonthName + ", " + calendarYear;
            textMonth.setText(month);
            update();
            dialog.dismiss();
        });
    }

    /**
     * Copies the month names resource into a mutable list; its order must match the one-based
     * month numbering used in showDialogMonths.
     */
    private ArrayList<String> getMonths() {
        String[] stringArray = getResources().getStringArray(R.array.months);
        ArrayList<String> array = new ArrayList<>();
        Collections.addAll(array, stringArray);
        return array;
    }

    /**
     * Exports the whole month as one row per day. The lists are rebuilt first because the
     * day-detail dialog may have filled them with per-movement rows.
     */
    private void showDialogShare() {
        createListToExport();
        if (listExport.size() > 0) {
            DialogShare ds = DialogShare.init(context);
            ds.setFileExcelFromAgenda(calendarYear, calendarMonth, listCSV, listExport);
            ds.show(getParentFragmentManager(), "");
        } else {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
    }

    /**
     * Steps one month, wrapping the year. For example, month 1 of year Y going left becomes month
     * 12 of Y−1, and month 12 going right becomes month 1 of Y+1.
     */
    private void go(int direction) {
        if (direction == AGENDA_GO_LEFT) {
            if (calendarMonth > 1) {
                calendarMonth = calendarMonth - 1;
            } else {
                calendarMonth = 12;
                calendarYear = calendarYear - 1;
            }
            update();
        }
        if (direction == AGENDA_GO_RIGHT) {
            if (calendarMonth < 12) {
                calendarMonth = calendarMonth + 1;
            } else {
                calendarMonth = 1;
                calendarYear = calendarYear + 1;
            }
            update();
        }
    }

    // Actualiza todos los datos del calendario. Obtiene los datos de la base de datos,
    // actualiza las celdas, el nombre del mes y crea la lista de días del mes.
    private void update() {

        // The progress layout is shown while the cells and list are being cleared and rebuilt.
        layoutCalendar.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);

        for (ModelCell cell : listModelCell) {
            cell.clear();
        }
        listModelCalendar.clear();
        updateNameMonth();
        readingDatabase();

        layoutCalendar.setVisibility(View.VISIBLE);
        layoutProgress.setVisibility(View.GONE);

        // The order matters. The cells must hold fresh data before updateCalendar formats them.
        // updateControls then sets calendarSign and the amount visibility, and saveChanges stores
        // that sign, which getCursor later reads back from preferences.
        updateCalendar();
        updateControls();
        saveChanges();
    }


    /**
     * Sets header icons and visibility from calendarStyle, showIncome and showExpense. When both
     * are off, the sign stays "*" and the category picker stays disabled.
     */
    private void updateControls() {

        // Muestra los iconos ingresos y gastos según estén seleccionados, cambia el estilo del calendario
        // y la visibilidad de la fecha y los botones.
        calendarSign = "*";
        imageIncome.setImageResource(R.drawable.simple_income_white);
        imageExpense.setImageResource(R.drawable.simple_expense_white);
        spinnerCategories.setText(calendarCategory);
        spinnerCategories.setEnabled(false);

        if (calendarStyle == STYLE_CALENDAR) {
            imageList.setImageResource(R.drawable.simple_agenda_list_white);
            layoutList.setVisibility(View.GONE);
            layoutCalendar.setVisibility(View.VISIBLE);
            imageShare.setVisibility(View.GONE);
            imageIncome.setVisibility(View.VISIBLE);
            imageExpense.setVisibility(View.VISIBLE);
            spinnerCategories.setVisibility(View.VISIBLE);
        } else {
            imageList.setImageResource(R.drawable.simple_agenda_white);
            layoutList.setVisibility(View.VISIBLE);
            layoutCalendar.setVisibility(View.GONE);
            spinnerCategories.setVisibility(View.INVISIBLE);
            imageShare.setVisibility(View.VISIBLE);
            imageIncome.setVisibility(View.INVISIBLE);
            imageExpense.setVisibility(View.INVISIBLE);
        }

        // Obtiene el color del texto de la interfaz del usuario
        int textColor = theme.getTextColor();

        // Cambia el color de los iconos.
        theme.changeDrawableColor(imageList, textColor);
        theme.changeDrawableColor(imageShare, textColor);
        theme.changeDrawableColor(imageIncome, textColor);
        theme.changeDrawableColor(imageExpense, textColor);

        // Configura las opciones disponibles según las seleccione el usuario.
        if (showIncome && showExpense) {
            calendarCategory = context.getString(R.string.all);
            spinnerCategories.setText(calendarCategory);
            imageIncome.setImageResource(R.drawable.simple_income_enabled);
            imageExpense.setImageResource(R.drawable.simple_expense_enabled);
            show(View.VISIBLE, View.VISIBLE);
        } else {
            if (showIncome) {
                calendarSign = "+";
                imageIncome.setImageResource(R.drawable.simple_income_enabled);
                spinnerCategories.setEnabled(true);
                show(View.VISIBLE, View.INVISIBLE);
            }
            if (showExpense) {
                calendarSign = "-";
                imageExpense.setImageResource(R.drawable.simple_expense_enabled);
                spinnerCategories.setEnabled(true);
                show(View.INVISIBLE, View.VISIBLE);
            }
        }
    }

    // Alterna entre la vista de calendario y la vista de lista.
    private void onCalendarStyleClicked() {
        if (calendarStyle == STYLE_CALENDAR) {
            calendarStyle = STYLE_LINEAR;
        } else {
            calendarStyle = STYLE_CALENDAR;
        }
        updateControls();
        saveChanges();
    }

    // Establece visibilidad a los importes.
    private void show(int income, int expense) {
        for (ModelCell cell : listModelCell) {
            cell.showIncome(income);
            cell.showExpense(expense);
        }
    }

    // Establece los cambios en la preferencias
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("agenda_number_month", calendarMonth);
        editor.putInt("agenda_number_year", calendarYear);
        editor.putString("agenda_name_month", calendarMonthName);
        editor.putString("agenda_sign", calendarSign);
        editor.putInt("agenda_type", calendarStyle);
        editor.putBoolean("agenda_show_expense", showExpense);
        editor.putBoolean("agenda_show_income", showIncome);
        editor.putString("agenda_category", calendarCategory);
        editor.apply();
    }

    // Lee la base de datos para construir la vista del calendario y su lista.
    private void readingDatabase() {
        Calendar cal = Calendar.getInstance();

        // Calendar months are zero-based, so month 3 is stored as 2 here; the same value is passed
        // to ModelCalendar.
        final int currentMonth = calendarMonth - 1;
        final int currentYear = calendarYear;

        // La variable de la fecha actual.
        final int today = cal.get(Calendar.DATE);
        final int nowMonth = cal.get(Calendar.MONTH);
        final int nowYear = cal.get(Calendar.YEAR);

        // Las variables del mes del calendario.
        int firstDay;
        int lastDay;
        int add;

        // Siempre el parámetro monthOfYear es uno menos que el mes seleccionado por el usuario.
        cal.set(currentYear, currentMonth, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        firstDay = cal.get(Calendar.DAY_OF_WEEK);

        // Establece los días del calendario según el primer día de la semana.
        String weekDayOfStart = preferences.getString("week_start_day", "sunday");
        // Day 1 goes into the first cell i where i + add >= firstDay. With a Sunday start (add 1),
        // a month beginning on Wednesday (firstDay 4) starts at i = 3, the fourth column. With a
        // Monday start (add 2), the same month starts at i = 2, the third column. A Sunday first
        // day (firstDay 1) would give i = −1, so add becomes −5 and day 1 lands at i = 6, the last
        // column.
        if (weekDayOfStart.equals("monday")) {
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            add = 2;
            if (firstDay == 1) {
                add = -5;
            }
        } else {
            add = 1;
        }

        lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Variable de lectura del día de la celda del calendario.
        int numberDay = 1;

        /*
         * Variables para calcular los datos de los días del calendario.
        * */
        double income;
        double expense;
        double finalBalance;
        String currentDate;

        double iniBalance;
        // The balance carried into day 1 comes from getRemaining. That figure covers every
        // category, while the daily sums below use getSql's category filter.
        iniBalance = getRemaining();
        finalBalance = iniBalance;

        for (int i = 0; i < listModelCell.size(); i++) {
            ModelCell cell = listModelCell.get(i);

            // Si i + add es >= firstDay comienza el mes.
            if (i + add >= firstDay) {
                if (numberDay <= lastDay) {

                    // Establece la fecha de la celda del calendario.
                    currentDate = functions.doubleDigit(numberDay) + "/" + functions.doubleDigit(calendarMonth) + "/" + calendarYear;

                    // Obtiene la suma de ingreso y gasto del día de la celda.
                    income = getSum("+", getSql(currentDate));
                    expense = getSum("-", getSql(currentDate));
                    // Running balance example: a carried balance of 150, then day 1 with income 20
                    // and expense 5, gives 165; day 2 continues from 165.
                    finalBalance = finalBalance + income - expense;

                    // Establece la fecha
                    cal.set(currentYear, currentMonth, numberDay);

                    cell.setCellData(currentDate, numberDay, income, expense, finalBalance);
                    cell.setCalendarDay(true);

                    // The date is set to this day first so that DAY_OF_WEEK refers to this cell's
                    // day, not the first of the month.
                    if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
                        cell.setSunday(true);
                    }

                    // Marks today's cell only when the shown month and year are the current ones.
                    if (numberDay == today && currentMonth == nowMonth && currentYear == nowYear) {
                        cell.setToday(true);
                    }

                    listModelCalendar.add(new ModelCalendar(selectedAccount, calendarCategory, currentDate, 0, currentMonth,
                            currentYear, income, expense, finalBalance));

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    ++numberDay;
                }
            }
        }
    }

    /**
     * Obtiene la condición de selección de la base de datos para una fecha.
     *
     * @param date Es la fecha para la selección de datos.
     * @return Devuelve la condición de selección para esa fecha y la categoría elegida.
     */
    private String getSql(String date) {
        // Builds a WHERE fragment for one date, adding the category only when it is not "all";
        // single quotes in the category are doubled, so Kid's becomes Kid''s.
        String result = "date='" + date + "'";
        if (!calendarCategory.equals(context.getString(R.string.all))) {
            result = result + " AND category='" + calendarCategory.replace("'", "''") + "'";
        }
        return result;
    }


    // Lee los datos del mes desde el inicio de los tiempos registrados hasta la fecha
    // seleccionada.
    private double getRemaining() {
        double income = 0;
        double expense = 0;

        List<String> listAllYears = database.getYears("DESC");
        int numRecordsYears = listAllYears.size();
        // With no recorded years this step adds nothing, and only the current year's earlier
        // months and the initial balance count.
        if (numRecordsYears > 0) {
            // Obtiene los datos mientras la fecha del cursor sea menor a la fecha seleccionada.
            for (int i = 0; i < listAllYears.size(); i++) {
                int year = functions.strToInt(listAllYears.get(i));
                if (year < calendarYear) {
                    income = income + getSum("+", "year='" + year + "'");
                    expense = expense + getSum("-", "year='" + year + "'");
                }
            }
        }

        for (int i = 1; i <= 12; i++) {
            if (i < calendarMonth) {
                income = income + getSum("+", "year='" + calendarYear + "' AND month='" + i + "'");
                expense = expense + getSum("-", "year='" + calendarYear + "' AND month='" + i + "'");
            }
        }
        return database.getInitialBalance() + (income - expense);
    }

    /**
     * Every sum goes through the multi-currency total with sign "+" or "-" and a WHERE fragment;
     * the third argument is a label string.
     */
    private double getSum(String sign, String where) {
        return database.getSumMultiCurrency(sign, where, this.getClass().getSimpleName() + " (664)");
    }

    private int getResource(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * Keeps the first three characters of a weekday name, so "Monday" becomes "Mon"; shorter names
     * stay unchanged.
     */
    private String shortDay(String dayName) {
        if (dayName.length() >= 3) {
            return dayName.substring(0, 3);
        } else {
            return dayName;
        }
    }

    // Actualiza la vista del calendario y la lista.
    private void updateCalendar() {
        String date;
        for (ModelCell cell : listModelCell) {
            if (cell.isCalendarDay()) {
                cell.setCellNormal();
                if (cell.isSunday()) {
                    // The Sunday and today styles are applied after the normal style so they
                    // override it, with today applied last.
                    cell.setCellSunday();
                }
                if (cell.isToday()) {
                    cell.setCellToday();
                }
                date = String.valueOf(cell.getDay());
                String income = "";
                if (cell.getIncome() > 0) {
                    income = currency.format(cell.getIncome());
                }
                String expense = "";
                if (cell.getExpense() > 0) {
                    expense = currency.format(cell.getExpense());
                }

                String balance = currency.format(cell.getBalance());
                cell.updateCellData(date, income, expense, balance);
            } else {
                cell.setCellUnused();
                cell.updateCellData("", "", "", "");
            }
        }

        // Añade el número del día a los modelos de calendario.
        int day;
        for (int i = 0; i < listModelCalendar.size(); i++) {
            ModelCalendar calendar = listModelCalendar.get(i);
            // Entries were added in day order starting at day 1, so index i corresponds to day i +
            // 1.
            day = i + 1;
            calendar.setDay(day);
        }

        adapter = new AdapterCalendar(context, functions, currency, listModelCalendar);
        listBalance.setAdapter(adapter);
    }

    // Actualiza el nombre del mes en la cabecera del calendario.
    private void updateNameMonth() {
        String monthYear;

        // Out-of-range months get an empty header instead of an array index error.
        if (calendarMonth >= 1 && calendarMonth <= 12) {
            monthYear = functions.getElementFromResource(calendarMonth - 1, R.array.months) + ", " + calendarYear;
        } else {
            monthYear = "";
        }

        Log.i(TAG, "month: " + monthYear);
        textMonth.setText(monthYear);
    }

    // Crea una nueva lista con todos los campos existentes en el calendario.
    private void createListToExport() {
        listCSV.clear();
        listExport.clear();
        for (int i = 0; i < listModelCalendar.size(); i++) {
            ModelCalendar calendar = listModelCalendar.get(i);
            listExport.add(new ModelExport(calendar.getDay(), calendar.getDayIncome(),
                    calendar.getDayExpense(), calendar.getDayBalance()));

            listCSV.add(convertToArray(calendar.getDay(), calendar.getDayIncome(),
                    calendar.getDayExpense(), calendar.getDayBalance()));
        }
    }

    // Convierte los datos de un día en un array de textos.
    private String[] convertToArray(int day, double income, double expense, double balance) {
        return new String[]{String.valueOf(day), currency.format(income), currency.format(expense), currency.format(balance)};
    }

    // Crea una lista de los registros con caracterísitcas específicas.
    private Cursor createDetailsFromCell(String date) {

        Cursor cursorReturn;

        listCSV.clear();
        listExport.clear();

        cursorReturn = database.getCursorWhere("table_movements", "*", database.getSqlAccounts(), "");

        if (showIncome || showExpense) {
            cursorReturn.close();
            cursorReturn = getCursor(date);

            if (cursorReturn.moveToFirst()) {
                int item = 1;
                do {

                    String date_ = database.getString(cursorReturn, "date");
                    String time = database.getString(cursorReturn, "time");
                    String account = database.getString(cursorReturn, "account");
                    String category = database.getString(cursorReturn, "category");
                    String sign = database.getString(cursorReturn, "sign");
                    String detail = database.getString(cursorReturn, "detail");
                    double amount = database.getDouble(cursorReturn, "amount");

                    double income = 0;
                    double expense = 0;
                    // Income and expense are split into separate columns for the spreadsheet rows,
                    // alongside the signed amount used in the CSV row.
                    if (sign.equals("+")) {
                        income = amount;
                    }

                    if (sign.equals("-")) {
                        expense = amount;
                    }

                    if (!sign.equals("+")) {
                        amount = amount * (-1);
                    }

                    listCSV.add(addRow(item, date_, time, account, category, amount, detail));
                    listExport.add(new ModelExport(item, date_, time, account, category, detail, income, expense));

                    item++;
                } while (cursorReturn.moveToNext());
            }
        }

        if (!showIncome && !showExpense) {
            cursorReturn.close();
            cursorReturn = database.getCursorWhere("table_movements", "*", "month='0'", "");
        }
        return cursorReturn;
    }

    /**
     * Produces a CSV row of item number, date, time, account, category, formatted signed amount
     * and detail, the same order the day export reads.
     */
    private String[] addRow(int item, String date, String time, String account, String category, double amount, String detail) {
        return new String[]{String.valueOf(item), date, time, account, category, currency.format(amount), detail};
    }

    /**
     * Builds the query for one day on the selected accounts. The sign comes from the "agenda_sign"
     * preference that saveChanges wrote at the end of the last update, and the category is added
     * only when a sign is set and a category other than "all" is chosen. Rows are ordered by sign.
     */
    private Cursor getCursor(String date) {
        String sign = preferences.getString("agenda_sign", "*");

        // Define la sentencia de selección según las cuentas seleccionadas.
        String where;
        where = database.getSqlAccounts() + " AND date='" + date + "'";

        if (!sign.equals("*")) {
            if (calendarCategory.equals(context.getString(R.string.all))) {
                where = where + " AND sign='" + sign + "'";
            } else {
                where = where + " AND sign='" + sign + "' AND category= '" + calendarCategory.replace("'", "''") + "'";
            }
        }

        // Stores the condition and order in preferences alongside the query and clears
        // "sum_where".
        preferences.edit().putString("sum_where", "").apply();
        preferences.edit().putString("cursor_where", where).apply();
        preferences.edit().putString("cursor_order", "sign").apply();
        return database.getCursorWhere("table_movements", "*", where, "sign");
    }


    // Muestra la lista detallada de movimientos del día desde la lista.
    private void showDialogDetailFromList(String date, double balance) {

        if (!purchaseManager.isLicensed()) {
            customDialog.showDialogLicenseRequired();
        } else {

            isListEdited = false;
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_detail, true);

            ListView listDialog = customDialog.setListViewDialog(R.id.listDetail, 5);
            TextView totalText = customDialog.setTotalText(R.id.textTotal);
            View exportButton = customDialog.setButtonDialog(R.id.buttonExport);
            View closeButton = customDialog.setButtonDialog(R.id.buttonClose);

            // The total shows the day's running balance, not the sum of the listed movements.
            totalText.setText(currency.format(balance));

            TextView textCurrencyUsed = customDialog.setTextDialog(R.id.textCurrencyUsed);
            // When the currency symbol is hidden, the ISO code is shown so the amounts still name
            // their currency.
            if (currency.isCurrencyHidden()) {
                String currencyText = context.getString(R.string.currency_used) + " " + currency.getIsoCode();
                textCurrencyUsed.setText(currencyText);
                textCurrencyUsed.setVisibility(View.VISIBLE);
            } else {
                textCurrencyUsed.setVisibility(View.GONE);
            }

            Cursor cursor = database.getCursorWhere("table_movements", "*", database.getSqlAccounts() + " AND date='" + date + "'", "");
            AdapterList ad = new AdapterList(context, cursor, database, functions, currency, TEXT_SMALL, true);

            listDialog.setAdapter(ad);
            listDialog.setOnItemClickListener((parent, view, position, id) -> onListRecordSelected(ad, totalText, view, id));

            // With no movements the export button is disabled; showDialogShare also checks the
            // count in case it is reached.
            if (cursor.getCount() == 0) {
                exportButton.setEnabled(false);
            }

            exportButton.setOnClickListener(v -> showDialogShare(cursor, date));
            closeButton.setOnClickListener(v -> onListDialogClosed(cursor, dialog));
        }
    }

    /**
     * Shows the selected accounts in a popup anchored to the main toolbar. onPopupAccountSelected
     * treats the last two rows as the "all accounts" and "multiple" choices.
     */
    private void showPopupAccounts(View anchor) {

        // Obtiene los datos de la base de datos.
        List<ModelAccounts> listModel = functions.getListRowAccounts(database);

        // Crea el popup window.
        PopupWindow popup = customDialog.buildPopupWindow(anchor);

        // Crea el objeto listView.
        ListView listView = new ListView(context);
        AdapterAccountsSelection accountsSelection = new AdapterAccountsSelection(context, functions.isTablet(), listModel);
        listView.setAdapter(accountsSelection);
        listView.setOnItemClickListener((parent, view, position, id) -> onPopupAccountSelected(popup, listModel, position));

        // Muestra la lista en el Popup.
        customDialog.displayPopup(popup, anchor, listView);
    }

    /**
     * Lists categories for the current sign and the first selected account. When none exist it
     * offers to create them instead of opening an empty picker.
     */
    private void showDialogCategories() {
        String sign = calendarSign;
        String account = database.getFirstSelectedAccount();
        ArrayList<ModelCategories> listModel = database.getListRowCategories(calendarCategory, sign, account, true);
        if (!listModel.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listViewCategories = customDialog.setListViewDialog(R.id.listView);
            listViewCategories.setAdapter(new AdapterCategoriesSelection(context, functions.isTablet(), listModel));
            listViewCategories.setOnItemClickListener((parent, view, position, id) -> onCategorySelected(listModel, dialog, position));
        } else {
            customDialog.showDialogCreateCategories(selectedAccount);
        }
    }

    /**
     * A new category changes the daily sums, so the whole month is re-read.
     */
    private void onCategorySelected(List<ModelCategories> listModel, Dialog dialog, int position) {
        ModelCategories categories = listModel.get(position);
        calendarCategory = categories.getCategory();
        spinnerCategories.setText(calendarCategory);
        update();
        dialog.dismiss();
    }

    /**
     * @param cursor Cursor con la base de datos.
     * @param date   Fecha en la que se muestra el diálogo.
     */
    private void showDialogShare(Cursor cursor, String date) {
        if (cursor.getCount() > 0) {
            DialogShare ds = DialogShare.init(context);
            ds.setFileExcelAgendaDetail(functions.getCompleteDate(date), cursor);
            ds.show(getParentFragmentManager(), "");
        } else {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
    }

    /**
     * Muestra los movimientos para un día dado.
     *
     * @param date    Fecha para la que se muestran los movimientos.
     * @param balance Saldo del día.
     */
    private void showDialogDetailFromCell(String date, double balance) {

        if (!purchaseManager.isLicensed()) {
            customDialog.showDialogLicenseRequired();
        } else {

            isCellEdited = false;
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_detail, true);

            ListView listDialog = customDialog.setListViewDialog(R.id.listDetail, 5);
            TextView totalText = customDialog.setTotalText(R.id.textTotal);
            View exportButton = customDialog.setButtonDialog(R.id.buttonExport);
            View closeButton = customDialog.setButtonDialog(R.id.buttonClose);

            totalText.setText(currency.format(balance));

            TextView textCurrencyUsed = customDialog.setTextDialog(R.id.textCurrencyUsed);
            if (currency.isCurrencyHidden()) {
                String currencyText = context.getString(R.string.currency_used) + " " + currency.getIsoCode();
                textCurrencyUsed.setText(currencyText);
                textCurrencyUsed.setVisibility(View.VISIBLE);
            } else {
                textCurrencyUsed.setVisibility(View.GONE);
            }
            Cursor cursor = createDetailsFromCell(date);
            AdapterList ad = new AdapterList(context, cursor, database, functions, currency, TEXT_SMALL, true);

            listDialog.setAdapter(ad);
            listDialog.setOnItemClickListener((parent, view, position, id) -> onCellRecordSelected(ad, totalText, view, id));

            if (cursor.getCount() == 0) {
                exportButton.setEnabled(false);
            }

            exportButton.setOnClickListener(v -> showDialogShare(date));
            closeButton.setOnClickListener(v -> onCellDialogClosed(dialog));
            // However the dialog closes, its cursor goes with it.
            dialog.setOnDismissListener(d -> cursor.close());
        }
    }

    /**
     * The month is only reloaded if a record was opened for editing while the dialog was up.
     */
    private void onCellDialogClosed(Dialog dialog) {
        if (isCellEdited) {
            update();
        }
        dialog.dismiss();
    }

    private void onCellRecordSelected(AdapterList adapter, TextView totalText, View view, long id) {
        isCellEdited = true;
        editRecords(view, adapter, id, totalText);
    }

    /**
     * Opens the record menu for the tapped row. The menu gets the list adapter and the total view
     * so it can refresh them after an edit.
     */
    private void editRecords(View anchor, AdapterList adapter, long id, TextView totalText) {
        MenuRecords menuRecords = new MenuRecords(context, adapter);
        menuRecords.setValues(id, "*");
        menuRecords.setTotal(totalText);
        menuRecords.show(anchor);
    }

    /**
     * Exports the per-movement rows that createDetailsFromCell put into listCSV and listExport; if
     * the lists are empty an attention dialog is shown instead.
     */
    private void showDialogShare(String date) {
        if (listExport.size() > 0) {
            DialogShare ds = DialogShare.init(context);
            ds.setFileExcelAgendaDetail(functions.getCompleteDate(date), listCSV, listExport);
            ds.show(getParentFragmentManager(), "");
        } else {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
    }

    private void onListRecordSelected(AdapterList adapter, TextView totalText, View view, long id) {
        isListEdited = true;
        editRecords(view, adapter, id, totalText);
    }

    /**
     * The cursor is closed after the optional update and before the dialog is dismissed.
     */
    private void onListDialogClosed(Cursor cursor, Dialog dialog) {
        if (isListEdited) {
            update();
        }
        cursor.close();
        dialog.dismiss();
    }

    /**
     * The popup's last row selects every account and the second-to-last opens the multi-select
     * dialog. Any other row selects that single account. The mode is saved before the selection
     * changes.
     */
    private void onPopupAccountSelected(PopupWindow popup, List<ModelAccounts> listModel, int position) {
        popup.dismiss();
        if (position == listModel.size() - 1) {
            saveAccountSelection(SELECTION_ALL_ACCOUNTS);
            database.selectAllAccounts();
            setAccount("");
        } else {
            if (position == listModel.size() - 2) {
                saveAccountSelection(SELECTION_MULTIPLE);
                dialogMultiSelection();
            } else {
                saveAccountSelection(SELECTION_ONE_ACCOUNT);
                setAccount(listModel.get(position).getAccount());
            }
        }
    }

    /**
     * An empty account name leaves the database selection untouched and only refreshes the label
     * and the month. A non-empty name makes that account the only selected one and reloads
     * Currency, which may depend on the selected account.
     */
    private void setAccount(String account) {

        if (!account.isEmpty()) {
            database.unSelectAllAccounts();
            database.selectAccount(account);
            currency = new Currency(context);
        }

        selectedAccount = functions.getSelectedAccounts(database);
        setTextSelectedAccount(selectedAccount);
        update();
    }

    // Muestra un cuadro de diálogo con una lista de todas las cuentas existentes. Una vez que se
    // cierra el cuadro de diálogo se obtienen las cuentas marcadas y se actualiza la vista.
    private void dialogMultiSelection() {
        ArrayList<ModelAccounts> listModel = database.getListRowAccounts(false, false);

        Dialog dialog = customDialog.buildList(R.layout.dialog_list_accounts);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterAccountsSelection accountsSelection = new AdapterAccountsSelection(context, functions.isTablet(), listModel);
        dialog.setCancelable(false);
        listView.setAdapter(accountsSelection);
        listView.setOnItemClickListener((parent, view, position, id) -> onAccountItemSelected(listModel, accountsSelection, position));

        // Confirma la selección de cuentas.
        View buttonCloseDialog = customDialog.setButtonDialog(R.id.buttonOk);
        buttonCloseDialog.setOnClickListener(v -> onAccountSelectionConfirmed(dialog));
    }

    /**
     * Each tap toggles the account in the database right away as well as in the row model, so the
     * confirm step only reads the database selection.
     */
    private void onAccountItemSelected(List<ModelAccounts> listModel, AdapterAccountsSelection accountsSelection, final int position) {
        final ModelAccounts model = listModel.get(position);
        String account = model.getAccount();

        if (model.isSelected()) {
            database.unSelectAccount(account);
            model.setSelected(false);
        } else {
            database.selectAccount(account);
            model.setSelected(true);
        }

        listModel.set(position, model);
        accountsSelection.notifyDataSetChanged();
    }

    /**
     * One marked account switches the saved mode to single account; several keep the multiple mode
     * saved when the popup opened.
     */
    private void onAccountSelectionConfirmed(Dialog dialog) {
        // Comprueba si existe alguna cuenta marcada, si no imprime un mensaje y sale de la función.
        List<String> listSelected = database.getListSelectedAccounts();
        if (listSelected.isEmpty()) {
            customDialog.showDialog(R.string.message_attention_37, "", R.layout.dialog_attention);
        } else {
            if (listSelected.size() == 1) {
                saveAccountSelection(SELECTION_ONE_ACCOUNT);
            }
            setAccount("");
            dialog.dismiss();
        }
    }

    /**
     * Labels of getMaxLength characters or more are cut to that length with "..." added; for a
     * limit of 10, "Household savings" becomes "Household ..." and a name of exactly 10 characters
     * also gets "...".
     */
    private void setTextSelectedAccount(String selectedAccount) {
        if (selectedAccount.length() >= functions.getMaxLength()) {
            String accountString = selectedAccount.substring(0, functions.getMaxLength()) + "...";
            textSelectedAccount.setText(accountString);
        } else {
            textSelectedAccount.setText(selectedAccount);
        }
    }

    private void saveAccountSelection(int value) {
        preferences.edit().putInt("account_selection", value).apply();
    }

    // Permite cambiar de actividad con cada una de las opciones del menú Acción.
    private void changeActivity(int option) {
        if (activity != null && isAdded()) {
            Class<?> intentClass = null;
            switch (option) {
                case FRAGMENT_ADD_INCOME:
                case FRAGMENT_ADD_EXPENSE:
                case FRAGMENT_TRANSFER:
                    intentClass = ActivityAddRecords.class;
                    preferences.edit().putInt("pager_index", option).apply();
                    break;
                case LAST_FRAGMENT:
                    intentClass = ActivityAddRecords.class;
                    break;
            }
            startActivity(new Intent(activity, intentClass));
            activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
        }
    }

    /**
     * Each of these handlers closes the main activity's floating menu before switching screens.
     */
    private void onLastFragmentMenuClicked(View view) {
        ActivityMain.actionMenu.close(true);
        changeActivity(LAST_FRAGMENT);
    }

    private void onAddIncomeMenuClicked(View view) {
        ActivityMain.actionMenu.close(true);
        changeActivity(FRAGMENT_ADD_INCOME);
    }

    private void onAddExpenseMenuClicked(View view) {
        ActivityMain.actionMenu.close(true);
        changeActivity(FRAGMENT_ADD_EXPENSE);
    }

    private void onTransferMenuClicked(View view) {
        ActivityMain.actionMenu.close(true);
        changeActivity(FRAGMENT_TRANSFER);
    }

    // The categories belong to one sign, so a change of sign resets the category (as the movement
    // list does). It is reset here because update() sums the days before updateControls runs.
    private void onIncomeClicked() {
        showIncome = !showIncome;
        calendarCategory = context.getString(R.string.all);
        update();
    }

    /**
     * Same as onIncomeClicked, but for the expense toggle.
     */
    private void onExpenseClicked() {
        showExpense = !showExpense;
        calendarCategory = context.getString(R.string.all);
        update();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up records added on other screens, such as the
        // add-records screen started from here.
        update();
        new SetAnalytics(context);

        // A value of 1 routes the single floating button to the add screen; a value of 2 wires the
        // separate income, expense and transfer buttons; other values add no listeners.
        int option = preferences.getInt("floating_button", 1);
        if (option == 1) {
            ActivityMain.floatingActionButton.setOnClickListener(v -> onLastFragmentMenuClicked(v));
        }

        if (option == 2) {
            ActivityMain.buttonAddIncome.setOnClickListener(v -> onAddIncomeMenuClicked(v));
            ActivityMain.buttonAddExpense.setOnClickListener(v -> onAddExpenseMenuClicked(v));
            ActivityMain.buttonTransfer.setOnClickListener(v -> onTransferMenuClicked(v));
        }
    }
}
