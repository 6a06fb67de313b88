/*
 * Lists the scheduled records stored in table_automatics and lets the user add, edit, delete and
 * reactivate them, and inspect the movements each one has created. One cursor over that table
 * feeds the list adapter. Clicking a row stores its id in pointer, and the menu actions then read
 * that row's columns through the same cursor. The edit dialog keeps its choices in fields (sign,
 * period, each, repeat, account, dates). saveOperation writes them through Database and, when the
 * record is enabled, hands them to Scheduler on a single background thread. Results come back
 * through shared fields and a main-looper post that shows a summary dialog. From it the created
 * movements can be listed and deleted all at once, which also disables the record.
 */
package mic.app.gastosdiarios.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.adapters.AdapterFrequentRecords;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.ads.InterstitialManager;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.MenuRecords;
import mic.app.gastosdiarios.utils.Scheduler;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Nearly all dialog state is held in fields rather than locals. The lambdas of one dialog (switch,
 * sign buttons, list pickers) change values that saveOperation reads later, and the background
 * tasks hand their results back through fields too. Any new dialog flow must set these fields
 * before it calls updateDialog or saveOperation.
 */
@SuppressLint("UseSwitchCompatOrMaterialCode")
public class FragmentFrequentRecords extends Fragment {

    //************************************************************************************
    //---------------- Definição de variáveis ----------------------------------------------
    //************************************************************************************

    private static final String TAG = "SCHEDULE_RECORDS";
    /**
     * Positions in the row popup built by showMenuActions. The switch there compares the clicked
     * position against these values, so the order of the getListActions entries must match them.
     */
    private static final int OPERATION_EDIT = 0;
    private static final int OPERATION_DELETE = 1;
    private static final int OPERATION_RECORDS_VIEW = 2;
    private static final int OPERATION_RESET = 3;
    /**
     * Period values are positions in the frequent_list resource: showDialogFrequents stores the
     * picked index directly in period, and getTextFrequent reads the label back by the same index.
     * Only these five periods show the each row; every other position hides it.
     */
    private static final int PERIOD_MONTHLY = 3;
    private static final int PERIOD_WEEKLY = 1;
    private static final int PERIOD_BIMONTHLY = 4;
    private static final int PERIOD_QUARTERLY = 5;
    private static final int PERIOD_BIANNUAL = 6;
    /**
     * Passed to AdapterList as its text size option when the created movements are listed.
     */
    private static final int TEXT_SMALL = 0;
    /**
     * Values of the account_selection preference. A multiple or all-accounts selection makes a new
     * record default to the first selected account instead of the result of getSelectedAccounts.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;

    /**
     * Whether the record being edited or viewed is enabled. It is set from the cursor row, by the
     * switch, or forced to true by reactivation, and saveOperation and getInfoMessage read it.
     */
    private boolean isEnabled;
    /**
     * True once the record has created as many movements as repeat allows. menuCreatedRecords or
     * showDialogSaved sets it, and getInfoMessage reads it.
     */
    private boolean isMaximum;
    /**
     * Outcome of the last background run. It is written on the worker thread and read in the
     * main-thread finish method; when it is false, the finish method only closes the progress
     * dialog.
     */
    private boolean success;

    /**
     * Row id of the selected automatic record, taken from the list item id. showDialogEdit sets it
     * to 0 for a new record, and that value goes to writeAutomatic as it is.
     */
    private int pointer;
    /**
     * Index into frequent_list; see the PERIOD constants.
     */
    private int period;
    /**
     * Day the record runs on. For month-based periods it is the day of the month, 1 to 31; for
     * weekly it is the weekday, 1 to 7 with Sunday as 1, which matches Calendar.DAY_OF_WEEK and
     * the picker position plus one.
     */
    private int each;
    /**
     * Number of repetitions, where 0 means no limit: position 0 of getRepetitions is the forever
     * entry and position n means n times.
     */
    private int repeat;
    /**
     * Count from Scheduler.getMatches, filled in by the background task and shown in the saved
     * summary.
     */
    private int createdRecords;

    private String sign;
    /**
     * Key that links the automatic record to its rows in table_movements; deleting and listing the
     * created movements both filter on it. New records get a fresh one from createCode.
     */
    private String code;
    private String accountName;
    /**
     * Start date as a string with day, month and year at fixed positions (see updateTextEach).
     */
    private String initialDate;
    /**
     * Last occurrence date from Scheduler.getFinalDate. The background task fills it in, and the
     * saved summary shows it.
     */
    private String finalDate;
    /**
     * Loaded from the row when editing, but saveOperation sets it to initialDate before writing.
     */
    private String nextDate;

    /**
     * Cursor over all of table_automatics ordered by _id. The list adapter and the row readers
     * getString, getInteger and isEnabled share it, and the readers use whatever row it currently
     * sits on. updateAdapter replaces it after every change.
     */
    private Cursor cursor;
    private AdapterFrequentRecords adapter;
    private Context context;
    private Functions functions;
    private Database database;
    private CustomDialog customDialog;
    private Scheduler scheduler;
    /**
     * Requested once in onCreateView and shown by updateAdapter, so every delete, save or
     * reactivation that refreshes the list can display an interstitial.
     */
    private InterstitialManager interstitialManager;
    private SharedPreferences preferences;
    /**
     * Created in onResume, which runs before any save button can be pressed; saveOperation uses it
     * to log the event.
     */
    private SetAnalytics analytics;
    private Theme theme;

    /**
     * Widgets of the edit dialog, bound again each time showDialogEdit builds a new dialog. The
     * pickers and updateDialog write into whichever dialog was built last.
     */
    private Switch switchOnOff;

    private ImageButton imageIncome;
    private ImageButton imageExpense;
    private ImageView imageAccount;
    private ImageView imageCategory;

    private LinearLayout layoutEach;

    private TextView spinnerFrequent;
    private TextView spinnerStartDate;
    private TextView spinnerRepeat;
    private TextView spinnerEach;
    private EditText editAmount;
    private TextView spinnerAccount;
    private TextView spinnerCategory;
    private EditText editDetail;
    private TextView textTitle;

    //************************************************************************************
    //---------------- Inicialização do layout ---------------------------------------------
    //************************************************************************************

    public FragmentFrequentRecords() {}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for every helper built in onCreateView and for string lookups; the fragment
        // lifecycle runs onAttach before onCreateView.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frequent_records, container, false);
        // Functions is built first because the preferences come from it. Theme wraps the inflated
        // view so the main layout and the list are set up through it.
        functions = new Functions(context);
        scheduler = new Scheduler(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        preferences = functions.getSharedPreferences();
        theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);

        // The add button belongs to the host activity and is static, so opening this fragment
        // binds it to creating a new automatic record.
        ActivityMain.actionButtonAdd.setOnClickListener( v -> showDialogEdit(true));

        // All columns of every automatic record, ordered by _id. The same cursor later serves the
        // menu actions that read the clicked row.
        cursor = database.getCursorOrder("table_automatics",
                "*", "_id");
        adapter = new AdapterFrequentRecords(context, cursor, database, functions);
        ListView listView = theme.setListView(R.id.listOperations, 5);
        listView.setAdapter(adapter);

        // The row id from the adapter becomes pointer in showMenuActions. The row view is used to
        // place the popup and to animate a delete.
        listView.setOnItemClickListener((parent, view1, position, id) -> showMenuActions(view1, id));

        interstitialManager = new InterstitialManager(context);
        interstitialManager.requestNewInterstitial();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cursor currently held in the field, which is the latest one from
        // updateAdapter.
        if (cursor != null) cursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new tracker is made on every resume.
        analytics = new SetAnalytics(context);
    }

    //************************************************************************************
    //---------------- Atualiza listview -------------------------------------------------
    //************************************************************************************

    private void updateAdapter() {
        // Requeries the whole table and hands the new cursor to the adapter. The field is
        // reassigned so that later row reads and onDestroy use the new cursor. Showing the
        // interstitial here ties an ad to each completed change.
        cursor = database.getCursorOrder("table_automatics",
                "*", "_id");
        adapter.changeCursor(cursor);
        interstitialManager.showInterstitial();
    }

    //************************************************************************************
    //---------------- Menu de ações -----------------------------------------------------
    //************************************************************************************

    private void showMenuActions(View view, long id) {
        // List ids are _id values narrowed to int; every later action from this menu works on this
        // row.
        pointer = (int) id;
        Dialog dialog = customDialog.buildPopupDialog(R.layout.dialog_listview);
        // Base actions from Functions come first, then two more items are appended at the end. The
        // switch below only acts on positions 0 to 3, so any other position just closes the popup.
        List<ModelImageText> items = functions.getListActions(false);
        // adiciona duas opções extras de contexto específicas para registros automáticos
        items.add(new ModelImageText(R.drawable.option_details, R.string.operations_menu_02));
        items.add(new ModelImageText(R.drawable.option_change_icon, R.string.operations_menu_03));
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterImageText adapter = new AdapterImageText(context, functions.isTablet(), items, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(((adapterView, view1, i, l) -> {
            switch (i) {
                // editar
                case OPERATION_EDIT:
                    showDialogEdit(false);
                    break;
                // excluir
                case OPERATION_DELETE:
                    showDialogDelete(view);
                    break;
                // movimentos criados
                case OPERATION_RECORDS_VIEW:
                    menuCreatedRecords();
                    break;
                // reativar
                case OPERATION_RESET:
                    showDialogReactivate();
                    break;
            }
            dialog.dismiss();
        }));
        // Shows the popup anchored at the clicked row.
        customDialog.setPositionChange(dialog, view);
    }

    //************************************************************************************
    //---------------- Confirmação para excluir esse registro automático -----------------
    //************************************************************************************

    private void showDialogDelete(View view) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_05);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);
        buttonOk.setOnClickListener(v -> {
            // The row view is passed along so the delete animation plays on the row that was
            // clicked.
            delete(view);
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    //************************************************************************************
    //---------------- Excluir registro com animação -------------------------------------
    //************************************************************************************

    private void delete(View view) {
        // carrega e aplica a animação definida para a exclusão
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
        view.startAnimation(animation);
        // tempo para o efeito ser exibido antes de efetuar a exclusão
        Handler handler = new Handler(Looper.getMainLooper());
        // The delete runs on the main thread after the animation delay, so the row animates before
        // the list is requeried. pointer is read only when the delayed call runs.
        handler.postDelayed(this::performDeleteAutomatic, functions.getAnimationDelay());
    }

    private void performDeleteAutomatic() {
        // Only the automatic record row is removed here; movements it already created in
        // table_movements are not touched by this call.
        database.delete("table_automatics", "_id='" + pointer + "'");
        updateAdapter();
        functions.toast(R.string.message_toast_02);
    }

    //************************************************************************************
    //---------------- Menu com movimentações -----------------------------------------------------
    //************************************************************************************

    private void menuCreatedRecords() {
        // Reads the selected row from the shared cursor, so the cursor must sit on the clicked
        // record. isEnabled goes into the field because getInfoMessage reads it later.
        isEnabled = isEnabled();
        String code = getString("code");
        String nextDate = getString("next_date");

        // verifica se já foi atingido o número máximo de repetições
        isMaximum = false;
        int repeat = getInteger("repeat");
        int counter = getInteger("counter");
        // A limit counts only when repeat is nonzero. With repeat 12 and counter 12 the record is
        // at its maximum; with repeat 0 and counter 50 it never is.
        if (repeat != 0 && counter >= repeat) isMaximum = true;

        showDialogCreatedRecords(code, nextDate);
    }

    //************************************************************************************
    //---------------- Confirmação para reativar esse registro automático -----------------
    //************************************************************************************

    private void showDialogReactivate() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_18);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);
        buttonOk.setOnClickListener(v -> {
            repeatOperationOnBackground();
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    //************************************************************************************
    // reprocessar completamente a operação programada em segundo plano
    // 1. executa runOne() para recriar movimentações na tabela movimentações do banco de dados
    // 2. obtém data final e quantidade de registros para informar
    // 3. atualiza interface
    //************************************************************************************

    public void repeatOperationOnBackground() {
        // The progress dialog cannot be cancelled, so the user waits until the background task
        // posts back.
        ProgressDialog progressDialog = ProgressDialog.show(
                context,
                context.getString(R.string.dialog_progress),
                context.getString(R.string.message_progress_02));
        progressDialog.setCancelable(false);
        // A fresh single-thread executor per call runs the database and Scheduler work off the
        // main thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Log.i(TAG, "reactivate() - " + getString("title"));

                // obtém valores básicos para reprocessar a operação
                int period = getInteger("period");
                int each = getInteger("each");
                repeat = getInteger("repeat");
                String startDate = getString("initial_date");

                // garante flags e estado coerentes antes do processamento
                code = getString("code");
                isEnabled = true; // ao reativar via menu, considera como ativa
                // Existing movements for this code are removed before the record is activated
                // again and runOne rebuilds them, so the rebuilt set does not add to the old one.
                database.delete("table_movements", "code='" + code + "'");
                database.operationActivate(pointer, startDate);

                // reprocessa movimentações com o Scheduler
                scheduler.runOne(code);
                // The count and the final date are computed from the start date, period, each and
                // repeat, not read back from table_movements.
                createdRecords = scheduler.getMatches(startDate, period, each, repeat);
                finalDate = scheduler.getFinalDate(startDate, period, each);
                Log.i(TAG, "createdRecords: " + createdRecords);
                success = true; // assinala sucesso no último passo

            } catch (RuntimeException e) {
                // On a runtime exception success becomes false, and the finish step only closes
                // the progress dialog.
                Log.e(TAG, "error: " + e.getMessage());
                success = false;
            }

            // Dialogs, toasts and the adapter refresh are posted to the main looper because this
            // lambda runs on the worker thread.
            Handler notify = new Handler(Looper.getMainLooper());
            notify.post( () -> finishRepeatOperation(progressDialog) );
        });
        // The worker thread ends once this one task has run.
        executor.shutdown();
    }

    //************************************************************************************
    // atualizar interface
    //************************************************************************************

    private void finishRepeatOperation(ProgressDialog progressDialog) {
        // The progress dialog closes whatever the outcome; the toast, summary and list refresh
        // happen only on success.
        progressDialog.dismiss();
        if (success) {
            functions.toast(R.string.message_toast_01);
            showDialogSaved(code, finalDate, createdRecords, repeat);
            updateAdapter();
        }
    }

    //************************************************************************************
    //---------------- Adicionar ou editar registro automático ----------------------------
    //************************************************************************************

    private void showDialogEdit(boolean isNew) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_frequent_record, true);
        switchOnOff = customDialog.setSwitchTitleDialog(R.id.switchOnOff);
        textTitle = customDialog.setTitleDialog(R.id.titleDialog);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        customDialog.setTextDialog(R.id.text3);
        customDialog.setTextDialog(R.id.text4);
        imageIncome = dialog.findViewById(R.id.imageIncome);
        imageExpense = dialog.findViewById(R.id.imageExpense);
        imageAccount = dialog.findViewById(R.id.imageAccount);
        imageCategory = dialog.findViewById(R.id.imageCategory);
        layoutEach = dialog.findViewById(R.id.layoutEach);
        spinnerFrequent =  customDialog.setSpinnerDialog(R.id.spinnerFrequent);
        spinnerStartDate = customDialog.setSpinnerDialog(R.id.spinnerStartDate);
        spinnerRepeat = customDialog.setSpinnerDialog(R.id.spinnerRepeat);
        spinnerEach = customDialog.setSpinnerDialog(R.id.spinnerEach);
        editAmount = customDialog.setEditDialog(R.id.editAmount);
        spinnerAccount = customDialog.setSpinnerDialog(R.id.spinnerAccount);
        spinnerCategory = customDialog.setSpinnerDialog(R.id.spinnerCategory);
        editDetail = customDialog.setEditDialog(R.id.editDetail);
        View buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        if (isNew) {
            // Dados ao adicionar um novo item (valores padrão com base nas configurações)
            int id = database.getLastId("table_automatics") + 1;
            String title = context.getString(R.string.operations_title) + " " + id;
            textTitle.setText(title);
            initialDate = functions.getDate();

            // últimas contas selecionadas
            int selection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
            if (selection == SELECTION_MULTIPLE || selection == SELECTION_ALL_ACCOUNTS) {
                accountName = database.getFirstSelectedAccount();
            } else {
                accountName = functions.getSelectedAccounts(database);
            }

            // outros valores
            pointer = 0;
            isEnabled = false;
            sign = "-";
            period = PERIOD_MONTHLY;
            repeat = 0;
            each = functions.getDayInteger(initialDate);
            code = functions.createCode();
            nextDate = "";

            // With the monthly default this also sets each from the date and fills the each
            // spinner.
            updateTextEach(initialDate);
            String itemExpense = functions.getElementFromResource(0, R.array.categories_expense);
            spinnerCategory.setText(itemExpense);
            editAmount.setText("");
            editDetail.setText("");
            // The category spinner ends on the placeholder, so saveOperation refuses a save until
            // a category is picked.
            resetSpinnerCategory();
        } else {
            // Dados ao editar um item
            initialDate = getString("initial_date");
            accountName = getString("account");
            isEnabled = isEnabled();
            sign = getString("sign");
            period = getInteger("period");
            repeat = getInteger("repeat");
            each = getInteger("each");
            code = getString("code");
            nextDate = getString("next_date");

            editAmount.setText(functions.roundDouble(database.getDouble(cursor, "amount")));
            editDetail.setText(getString("detail"));
            textTitle.setText(getString("title"));
            // The int overload only labels the stored each; it does not recompute it from the
            // date.
            updateTextEach(each);
            String category = getString("category");
            int resourceId = database.getCategoryIcon(category, sign, accountName, false);
            updateSpinnerCategory(category, resourceId);
        }
        // Atualizar dados
        spinnerFrequent.setText(getTextFrequent(period));
        spinnerRepeat.setText(getTextRepeat(repeat));
        spinnerStartDate.setText(functions.getDateToDisplay(initialDate));
        spinnerAccount.setText(accountName);
        imageAccount.setImageResource(database.getAccountIcon(accountName));
        // updateDialog runs only after every field is set because it reads isEnabled, sign and
        // period.
        updateDialog();

        // Atualiza interface ao alterar o switch
        switchOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> isEnabled = isChecked);

        // Atualiza tipo de registro ao clicar nos botões de Receita ou Despesa
        imageIncome.setOnClickListener(v -> {
            sign = "+";
            resetSpinnerCategory();
            updateDialog();
        });
        imageExpense.setOnClickListener(v -> {
            sign = "-";
            resetSpinnerCategory();
            updateDialog();
        });
        // Abre diálogo com os dias ou dias da semana conforme o período
        spinnerEach.setOnClickListener(v -> {
            // Periods other than the five listed open nothing; updateDialog hides the each row for
            // them.
            switch (period) {
                case PERIOD_MONTHLY: case PERIOD_BIMONTHLY: case PERIOD_QUARTERLY: case PERIOD_BIANNUAL:
                    showDialogDays(); break;
                case PERIOD_WEEKLY:
                    showDialogWeeks(); break;
            }
        });
        // Abre o diálogo para escolher o período (frequência)
        spinnerFrequent.setOnClickListener(v -> showDialogFrequents());
        // Abre o calendário para selecionar a data inicial
        spinnerStartDate.setOnClickListener(v -> showDialogCalendar());
        // Abre o diálogo para escolher a quantidade de vezes
        spinnerRepeat.setOnClickListener(v -> showDialogRepetitions());
        // Abre o diálogo para seleção da conta
        spinnerAccount.setOnClickListener(v -> showDialogAccounts());
        // Abre o diálogo para gerenciar as categorias
        spinnerCategory.setOnClickListener(v -> showDialogCategories());
        // Executa a ação de salvar
        buttonSave.setOnClickListener(v -> saveOperation(dialog));
        // Fecha o diálogo
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    //************************************************************************************
    //---------------- Atualiza interface ------------------------------------------------
    //************************************************************************************

    private void updateDialog() {
        // Called after any change to sign or period; it also sets the switch back to isEnabled.
        switchOnOff.setChecked(isEnabled);
        // tipo de registro (receita ou despesa)
        if (sign.equals("+")) {
            imageIncome.setImageResource(R.drawable.circular_plus);
            imageExpense.setImageResource(R.drawable.circular_minus_off);
        } else {
            imageIncome.setImageResource(R.drawable.circular_plus_off);
            imageExpense.setImageResource(R.drawable.circular_minus);
        }
        // exibir ou ocultar a visibilidade de acordo com o período (somente semanal, mensal, bimestral, trimestral e semestral)
        switch (period) {
            // Only weekly and the month-based periods have a day to choose.
            case PERIOD_WEEKLY: case PERIOD_MONTHLY: case PERIOD_BIMONTHLY: case PERIOD_QUARTERLY: case PERIOD_BIANNUAL:
                layoutEach.setVisibility(View.VISIBLE);
                break;
            default:
                layoutEach.setVisibility(View.GONE);
                break;
        }
    }

    //************************************************************************************
    //---------------- Obtém os valores padrões de acordo com o período ------------------
    //************************************************************************************

    private String getTextFrequent(int index) {
        // period is used directly as the list index.
        List<String> list = functions.getListFromResource(R.array.frequent_list);
        return list.get(index);
    }

    private String getTextRepeat(int index) {
        // repeat is a position in getRepetitions: 0 is forever, 1 is one time, 5 is five times.
        List<String> list = getRepetitions();
        return list.get(index);
    }

    /**
     * Derives each from a date string read at fixed positions: the day from characters 0 and 1,
     * the month from 3 and 4, and the year from 6 to 9. The separators are not checked. A string
     * shorter than ten characters changes nothing.
     */
    private void updateTextEach(String date) {
        if (date.length() >= 10) {
            int day   = functions.strToInt(date.substring(0, 2));
            // Calendar months are zero-based, so a month field of 03 becomes 2.
            int month = functions.strToInt(date.substring(3, 5)) - 1;
            int year  = functions.strToInt(date.substring(6, 10));

            // SEMANAL: descobre dia da semana; MENSAL/BIMENSAL/TRIMESTRAL/SEMESTRAL: usa o dia do mês
            if (period == PERIOD_WEEKLY) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); // SUNDAY=1
                // The week_days entry at dayOfWeek - 1 is shown, so entry 0 pairs with Sunday. A
                // Wednesday gives dayOfWeek 4, entry 3 and each 4.
                List<String> dayList = functions.getListFromResource(R.array.week_days);
                if (dayOfWeek >= 1 && dayOfWeek <= 7) {
                    spinnerEach.setText(dayList.get(dayOfWeek - 1));
                    // each follows the weekday shown; it held the day of the month here, so a
                    // weekly record saved without a weekday choice ran on the wrong day
                    each = dayOfWeek;
                }
            } else {
                List<String> dayList = getDays();
                // A day of 0 falls back to the day label followed by 1 and, through Math.max, to
                // each 1. A day of 15 shows entry 14 and sets each to 15.
                String txt = (day > 0)
                        ? dayList.get(day - 1)
                        : context.getString(R.string.day) + " 1";
                spinnerEach.setText(txt);
                // each follows the day shown, also after a switch from weekly, which left the weekday
                each = Math.max(day, 1);
            }
        }
    }

    /**
     * Labels a stored each without changing it. Each 3 shows entry 2 of the weekday list for
     * weekly records, or entry 2 of getDays otherwise. Values outside the list show a question
     * mark.
     */
    private void updateTextEach(int day) {
        int index = day - 1;
        List<String> list = (period == PERIOD_WEEKLY)
                ? functions.getListFromResource(R.array.week_days)
                : getDays();
        String text = (index >= 0 && index < list.size()) ? list.get(index) : "?";
        spinnerEach.setText(text);
    }

    //************************************************************************************
    //---------------- Obter dados da operação do cursor ----------------------------------------
    //************************************************************************************

    private boolean isEnabled() {
        // These readers take the current row of the shared cursor and do not move it.
        return database.getBoolean(cursor, "enabled");
    }

    private String getString(String column) {
        return database.getString(cursor, column);
    }

    private int getInteger(String column) {
        return database.getInteger(cursor, column);
    }

    //************************************************************************************
    //---------------- Dias ou dias da semana do período -----------------------------------------
    //************************************************************************************

    @SuppressLint("SetTextI18n")
    private void showDialogDays() {
        // The current label is passed so the picker can mark it as selected.
        String itemSelected = spinnerEach.getText().toString();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> list = getDays();
        ListView listView = functions.createListToChoose(dialog, itemSelected, list);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Position 0 is day 1, so each is always 1 to 31 here.
            each = i + 1;
            spinnerEach.setText(list.get(i));
            dialog.dismiss();
        });
    }

    private void showDialogWeeks() {
        String itemSelected = spinnerEach.getText().toString();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> list = functions.getListFromResource(R.array.week_days);
        ListView listView = functions.createListToChoose(dialog, itemSelected, list);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Position plus one gives 1 for the first weekday, the same numbering updateTextEach
            // takes from Calendar.
            each = i + 1;
            spinnerEach.setText(list.get(i));
            dialog.dismiss();
        });
    }

    @SuppressLint("SetTextI18n")
    private List<String> getDays() {
        List<String> list = new ArrayList<>();
        // Always 31 entries whatever the month, each one the day label followed by its number.
        for (int i = 1; i <= 31; i++) {
            list.add(context.getString(R.string.day) + " " + i);
        }
        return list;
    }

    //************************************************************************************
    //---------------- Período de intervalo de ocorrências --------------------------------------------
    //************************************************************************************

    private void showDialogFrequents() {
        String itemSelected = spinnerFrequent.getText().toString();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> list = functions.getListFromResource(R.array.frequent_list);
        ListView listView = functions.createListToChoose(dialog, itemSelected, list);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The picked position becomes the period value. each is then recomputed from the start
            // date for the new period, which replaces any day chosen before, and updateDialog
            // shows or hides the each row.
            period = i;
            spinnerFrequent.setText(list.get(i));
            updateTextEach(initialDate);
            updateDialog();
            dialog.dismiss();
        });
    }

    //************************************************************************************
    //---------------- Quantidade de vezes -----------------------------------------------------
    //************************************************************************************

    private void showDialogRepetitions() {
        List<String> list = getRepetitions();
        String itemSelected = spinnerRepeat.getText().toString();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = functions.createListToChoose(dialog, itemSelected, list);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The position equals the repetition count, with 0 for forever.
            repeat = i;
            spinnerRepeat.setText(list.get(i));
            dialog.dismiss();
        });
    }

    private List<String> getRepetitions() {
        // 100 entries: forever, one time, then 2 to 99 times.
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.forever));
        list.add("1 " + context.getString(R.string.time));
        for (int i = 2; i <= 99; i++) {
            list.add(i + " " + context.getString(R.string.times));
        }
        return list;
    }

    //************************************************************************************
    // calendário para selecionar a data inicial
    //************************************************************************************

    private void showDialogCalendar() {
        // The picker starts at the current initialDate and reports back through
        // handleCalendarDateSelected.
        DialogCalendar calendar = DialogCalendar
                .newInstance(context, initialDate,  this::handleCalendarDateSelected);
        calendar.show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    private void handleCalendarDateSelected(String date) {
        // An empty string leaves the dates and each as they were.
        if (!date.isEmpty()) {
            initialDate = date;
            // Choosing a new start date also resets each to the day of that date (updateTextEach
            // below makes it the weekday for a weekly record), which overrides any earlier choice.
            each = functions.getDayInteger(initialDate);
            spinnerStartDate.setText(functions.getDateToDisplay(initialDate));
            updateTextEach(initialDate);
        }
    }

    //************************************************************************************
    //---------------- Selecionar a conta ------------------------------------------------
    //************************************************************************************

    private void showDialogAccounts() {
        ArrayList<ModelAccounts> items = database.getListRowAccounts(accountName);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterAccountsSelection adapter = new AdapterAccountsSelection(context, functions.isTablet(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Atualiza a interface com a conta selecionada
            ModelAccounts model = items.get(i);
            // Changing the account also swaps the category for the first one of this account and
            // the current sign, since categories are looked up per account.
            accountName = model.getAccount();
            spinnerAccount.setText(accountName);
            imageAccount.setImageResource(model.getResource());
            // Atualiza a categoria
            String firstCategory = getFirstCategory();
            int resource = database.getCategoryIcon(firstCategory, sign, accountName, false);
            updateSpinnerCategory(firstCategory, resource);
            // Fecha o diálogo
            dialog.dismiss();
        });
    }

    //************************************************************************************
    //---------------- Inserir e selecionar categoria ------------------------------------------
    //************************************************************************************

    private void showDialogCategories() {
        String itemSelected = spinnerCategory.getText().toString();
        // Categories matching the current sign and account; the text now on the spinner is passed
        // along with them.
        List<ModelCategories> list = database.getListRowCategories(itemSelected, sign, accountName, false);

        // When there is no category for this account and sign, the user is sent to create one
        // instead of seeing an empty picker.
        if (!list.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            AdapterCategoriesSelection adapter = new AdapterCategoriesSelection(context, functions.isTablet(), list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((adapterView, view, i, l) -> {
                // Atualiza a interface com a categoria selecionada
                ModelCategories model = list.get(i);
                String newCategory = model.getCategory();
                int resource = model.getResource();
                updateSpinnerCategory(newCategory, resource);
                // Fecha o diálogo
                dialog.dismiss();
            });
        } else {
            customDialog.showDialogCreateCategories(accountName);
        }
    }

    /**
     * The placeholder text set here is what saveOperation compares against to detect that no
     * category was chosen.
     */
    private void resetSpinnerCategory() {
        imageCategory.setImageResource(R.drawable.category_empty);
        theme.changeDrawableColor(imageCategory, theme.getTextColor());
        spinnerCategory.setText(R.string.spinner_category);
        spinnerCategory.setTextColor(theme.getTextColor());
    }

    /**
     * A chosen category uses the edit-text colour and the placeholder uses the plain text colour,
     * so the two look different.
     */
    private void updateSpinnerCategory(String category, int resource) {
        imageCategory.setImageResource(resource);
        spinnerCategory.setText(category);
        spinnerCategory.setTextColor(theme.getEditTextColor());
    }

    /**
     * Returns the first category for the account and sign. When there is none, it resets the
     * spinner and returns the placeholder text; the caller then applies the result with
     * updateSpinnerCategory.
     */
    private String getFirstCategory() {
        String firstCategory = context.getString(R.string.spinner_category);
        List<String> categories = database.getCategories(accountName, sign);
        if (!categories.isEmpty()) {
            firstCategory = categories.get(0);
        } else {
            resetSpinnerCategory();
        }
        return firstCategory;
    }

    //************************************************************************************
    //---------------- Salvar operações -------------------------------------------------------
    //************************************************************************************

    @SuppressLint("SetTextI18n")
    private void saveOperation(Dialog dialog) {
        String title = textTitle.getText().toString();
        String account = spinnerAccount.getText().toString();
        String category = spinnerCategory.getText().toString();
        String stringAmount = editAmount.getText().toString();
        double amount = functions.strToDouble(stringAmount);
        String detail = editDetail.getText().toString();

        // validar informações
        if (amount == 0 || stringAmount.isEmpty()) {
            customDialog.showDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
        } else if (category.equals(context.getString(R.string.spinner_category))) {
            if (sign.equals("+")) {
                customDialog.showDialog(R.string.message_attention_11, "", R.layout.dialog_attention);
            } else {
                customDialog.showDialog(R.string.message_attention_02, "", R.layout.dialog_attention);
            }
        } else {
            analytics.setTracker("new_frequent_record", "frequent_records");

            // salva ou atualiza o banco de dados
            nextDate = initialDate;
            Log.i(TAG, title + " > initialDate: " + initialDate + ", nextDate: " + nextDate);
            // pointer is 0 for a new record and the row id when editing; writeAutomatic gets it
            // together with every value kept in the fields.
            database.writeAutomatic(pointer, title, period, repeat, each,
                    isEnabled, account, category, amount, sign, detail, code, initialDate, nextDate);

            // Only enabled records start the Scheduler; a disabled one is just saved.
            if (isEnabled) {
                startOperationOnBackground(code, initialDate, period, each, repeat);
            } else {
                functions.toast(R.string.message_toast_01);
            }

            // The list refreshes at once, and again when an enabled record's background run
            // succeeds.
            updateAdapter();
            dialog.dismiss();
        }
    }

    //************************************************************************************
    // processamento em segundo plano
    // 1. criar movimentações na tabela movimentações do banco de dados
    // 2. informar à usuário quantos movimentos foram criados
    // 3. atualizar interface
    //************************************************************************************

    public void startOperationOnBackground(String code, String initialDate, int period, int each, int repeat) {
        ProgressDialog progressDialog = ProgressDialog.show(
                context,
                context.getString(R.string.dialog_progress),
                context.getString(R.string.message_progress_02));
        progressDialog.setCancelable(false);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The parameters shadow the fields of the same name, so the worker uses the values just
        // saved. Its results go to the shared fields createdRecords, finalDate and success.
        executor.execute(() -> {
            try {
                // criar operações programadas
                scheduler.runOne(code);
                createdRecords = scheduler.getMatches(initialDate, period, each, repeat);
                finalDate = scheduler.getFinalDate(initialDate, period, each);
                Log.i(TAG, "createdRecords: " + createdRecords);
                success = true;
            } catch (RuntimeException e) {
                Log.e(TAG, "error: " + e.getMessage());
                success = false;
            }
            Handler notify = new Handler(Looper.getMainLooper());
            // code and repeat are passed on as captured values rather than read from fields.
            notify.post( () -> finishStartOperation(progressDialog, code, repeat) );
        });
        executor.shutdown();
    }

    private void finishStartOperation(ProgressDialog progressDialog, String code, int repeat) {
        progressDialog.dismiss();
        // atualizar interface
        if (success) {
            functions.toast(R.string.message_toast_01);
            // finalDate fills the parameter named nextDate of showDialogSaved.
            showDialogSaved(code, finalDate, createdRecords, repeat);
            updateAdapter();
        }
    }

    //************************************************************************************
    //---------------- Informações sobre a operação salva -------------------------------------
    //************************************************************************************

    private void showDialogSaved(String code, String nextDate, int createdRecords, int limitRecords) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_operation_saved, false);
        TextView line1 = customDialog.setTextDialog(R.id.textLine1);
        TextView line2 = customDialog.setTextDialog(R.id.textLine2);
        View viewRecords = customDialog.setButtonDialog(R.id.buttonViewRecords);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);

        // atualizar dados do título
        updateTitle(code, customDialog.setTitleDialog(R.id.titleDialog));

        // atualizar linhas com informação
        isMaximum = false;
        // There are three outcomes. When the limit is reached (with repeat 5 and 7 counted, the
        // message shows 5 plus the maximum note). When some were created below the limit, the
        // count and the date are shown. When none were created, the view button is disabled and
        // the first-record note with the date is shown.
        if (createdRecords > 0) {
            if (createdRecords >= limitRecords && limitRecords != 0) {
                line1.setText(getMessage(limitRecords));
                line2.setText(R.string.operations_maximum);
                isMaximum = true;
            } else {
                line1.setText(getMessage(createdRecords));
                line2.setText(concatenate(nextDate, R.string.operations_next_record));
            }
        } else {
            viewRecords.setEnabled(false);
            line1.setText(R.string.operations_saved_not);
            line2.setText(concatenate(nextDate, R.string.operations_first_record));
        }

        // MultiActionClickListener receives the fragment, this dialog, the code and the date.
        viewRecords.setOnClickListener(new MultiActionClickListener(this, dialog, code, nextDate, 0));

        buttonOk.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * The resource text, a line break, then the date in full form from getCompleteDate.
     */
    private String concatenate(String date1, int resource) {
        StringBuilder builder = new StringBuilder();
        String text1 = context.getString(resource) + "\n";
        String text2 = functions.getCompleteDate(date1);
        builder.append(text1).append(text2);
        return builder.toString();
    }

    @SuppressLint("DefaultLocale")
    private String getMessage(int createdRecords) {
        // The resource text must contain %1, which is replaced by the count: a template "Saved %1"
        // with 4 gives "Saved 4". Without %1, indexOf returns -1 and substring throws.
        String message = context.getString(R.string.operations_saved);
        int index = message.indexOf("%1");
        String start = message.substring(0, index);
        String end = message.substring(index + 2);
        return (start + createdRecords + end);
    }

    private void updateTitle(String code, TextView text) {
        // Looks the record up by code; when no row matches, the title view keeps its text. The
        // cursor is closed in either case.
        Cursor c = database.getCursorWhere("table_automatics", "*", "code='" + code + "'",  "_id");
        if (c.moveToFirst()) {
            String title = database.getString(c, "title");
            String sign = database.getString(c, "sign");
            int resource;
            if (sign.equals("+")) {
                resource = R.drawable.sign_round_income;
            } else {
                resource = R.drawable.sign_round_expense;
            }
            text.setText(title);
            // The sign icon is drawn below the title text.
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, resource);
        }
        c.close();
    }

    //************************************************************************************
    //---------------- Movimentos criados --------------------------------------------------
    //************************************************************************************

    private void showDialogCreatedRecords(String code, String nextDate) {
        // Lists the movements created under this code, ordered by date_idx, with their sum in the
        // total view.
        Currency currency = new Currency(context);
        Cursor cursor = getCursorMovements(code);
        AdapterList adapter = new AdapterList(context, cursor, database, functions, currency, TEXT_SMALL, false);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_schedule, true);
        TextView textTotal = customDialog.setTotalText(R.id.textTotal);
        // getTotal runs before the list binds and moves the cursor back to its first row.
        textTotal.setText(currency.format(getTotal(cursor)));
        ListView listView = customDialog.setListViewDialog(R.id.listSchedule, 5);
        listView.setAdapter(adapter);
        Button buttonDeleteAll = customDialog.setButtonDialog(R.id.buttonDeleteAll);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        TextView textInfo = customDialog.setTextDialog(R.id.textInfo);
        // An empty list disables delete-all and selects the first-record wording.
        boolean empty = cursor.getCount() == 0;
        String message = getInfoMessage(nextDate, empty);
        textInfo.setText(message);
        buttonDeleteAll.setEnabled(!empty);

        // abre um menu de opções ao clicar em uma movimentação
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Each tap builds a MenuRecords for that movement id and shares the adapter and total
            // view with it.
            MenuRecords menuRecords = new MenuRecords(context, adapter);
            menuRecords.setValues(l, "*");
            menuRecords.setTotal(textTotal);
            menuRecords.show(view);
        });

        // ações de cada botão
        buttonDeleteAll.setOnClickListener(new ViewActionClickListener(this, code,
                listView, buttonDeleteAll, textTotal, textInfo));
        buttonClose.setOnClickListener(view -> dialog.dismiss());
        // However the dialog closes (also back or a tap outside), its cursors are closed: this one
        // and the one a delete-all gives the list.
        dialog.setOnDismissListener(d -> {
            cursor.close();
            ((AdapterList) listView.getAdapter()).getCursor().close();
        });
    }

    private Cursor getCursorMovements(String code) {
        // Filters on code, sorted by date_idx; the caller owns the returned cursor and closes it.
        return database.getCursorWhere("table_movements", "*", "code='" + code + "'", "date_idx");
    }

    private String getInfoMessage(String nextDate, boolean empty) {
        // Reads the isEnabled and isMaximum fields, so the message follows whichever flow set them
        // last: menuCreatedRecords, or showDialogSaved together with the last edit or
        // reactivation.
        String message;
        if (isEnabled) {
            if (isMaximum) {
                message = context.getString(R.string.operations_maximum);
            } else {
                int resource;
                if (empty) {
                    resource = R.string.operations_first_record;
                } else {
                    resource = R.string.operations_next_record;
                }
                message = concatenate(nextDate, resource);
            }
        } else {
            message = context.getString(R.string.operations_inactive);
        }
        return message;
    }

    private double getTotal(Cursor cursor) {
        // Sums the amount column over every row, then moves back to the first row; an empty cursor
        // gives 0.
        double total = 0;
        if (cursor.moveToFirst()) {
            do {
                total += database.getDouble(cursor, "amount");
            } while(cursor.moveToNext());
            cursor.moveToFirst();
        }
        return total;
    }

    //************************************************************************************
    //---------------- Confirmar a exclusão dos registros --------------------------------------
    //************************************************************************************

    private void showDialogDeleteAllCreatedRecords(String code, ListView list, Button button,
                                                   TextView textTotal, TextView textInfo) {
        // Asks for confirmation before every movement of this code is removed; the yes button is
        // handled by RecordsTransferClickListener.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_16);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        // Cancelar
        buttonCancel.setOnClickListener(view -> dialog.dismiss());

        // Executar a exclusão
        buttonOk.setOnClickListener(new RecordsTransferClickListener(this, code, list, button, textTotal, textInfo, dialog));
    }

    /**
     * Static forwarders that take the fragment explicitly and call its private methods. This one
     * closes the summary dialog and opens the movement list.
     */
    static void onViewRecordsClick(FragmentFrequentRecords fragment, Dialog dialog, String code, String nextDate, View view) {
        dialog.dismiss();
        fragment.showDialogCreatedRecords(code, nextDate);
    }

    static void onDeleteAllClick(FragmentFrequentRecords fragment, String code, ListView list, Button buttonDeleteAll,
                                 TextView textTotal, TextView textInfo, View view) {
        // Opens the delete-all confirmation for the given code and views.
        fragment.showDialogDeleteAllCreatedRecords(code, list, buttonDeleteAll, textTotal, textInfo);
    }

    static void onDeleteAllConfirmClick(FragmentFrequentRecords fragment, String code, ListView list, Button button,
                                        TextView textTotal, TextView textInfo, Dialog dialog, View view) {
        // Deletes and refreshes, then shows the inactive wording, since the record has just been
        // disabled.
        fragment.delete(code, list, button, textTotal);
        textInfo.setText(R.string.operations_inactive);
        dialog.dismiss();
    }

    /**
     * Overload of delete that takes a code. It clears the movements, disables the record and
     * zeroes its counter, then shows an empty total and an empty list.
     */
    private void delete(String code, ListView list, Button button, TextView textTotal) {
        String where = "code='" + code + "'";
        // Every movement with this code is removed. The record is then deactivated, so it does not
        // create the movements again.
        database.delete("table_movements", where);
        // desativa a operação
        // The record is found by its code, not by pointer: after a new record is saved pointer is
        // 0, and operationDeactivate(0) inserted a blank row while the record stayed enabled.
        database.update("table_automatics", "enabled", "0", where);
        // With counter back at 0, menuCreatedRecords no longer finds the limit reached for this
        // record.
        database.update("table_automatics", "counter", "0", where);

        // atualiza o total
        Currency currency = new Currency(context);
        // The total is set to zero directly because every movement of the code was just deleted.
        textTotal.setText(currency.format(0.0));

        // atualiza a listview
        Cursor cursor = getCursorMovements(code);
        // A new cursor and adapter replace the list's. The dismiss listener in
        // showDialogCreatedRecords closes this cursor through listView.getAdapter().
        AdapterList adapter = new AdapterList(context, cursor, database, functions, currency, TEXT_SMALL, false);
        list.setAdapter(adapter);
        // Nothing is left to delete.
        button.setEnabled(false);

        // atualiza a lista de registros automáticos
        updateAdapter();
    }
}
