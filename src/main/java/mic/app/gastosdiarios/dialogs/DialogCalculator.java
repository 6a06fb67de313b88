/*
 * Edits an arithmetic expression key by key and shows its value live beneath it. newInstance sets
 * the starting amount and the listener. onCreateView wires every grid key to onKeyClick and the
 * side buttons to clear, delete, equals and OK. Each edit goes through setExpression, which
 * redraws the expression and evaluates it again.
 */
package mic.app.gastosdiarios.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * A calculator that starts from the amount being edited; OK hands the result back as an amount
 * text ("" when the expression has none) and closes.
 */
public class DialogCalculator extends DialogFragment {

    /**
     * A key counts as an operator when its label is one of these characters, and its index (0 to
     * 3) picks the case in evaluate, so the layout's key labels must match them.
     */
    private static final String OPERATORS = "+\u2212\u00d7\u00f7";

    private Functions functions;
    private String value;
    private OnUpdateResultListener listener;
    private TextView textExpression, textResult;

    public interface OnUpdateResultListener {
        void onUpdateResult(String result);
    }

    /**
     * The fields are set directly, not through arguments, so an instance rebuilt by the system has
     * them all null.
     */
    public static DialogCalculator newInstance(Context context, String value, OnUpdateResultListener listener) {
        DialogCalculator dialog = new DialogCalculator();
        dialog.functions = new Functions(context);
        dialog.value = value;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, 0);
        // Recreated by the system, it has lost its listener and closes.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_calculator, container, false);
        // A dialog that is already being dismissed returns its bare view: no handlers are attached
        // and the text fields stay unset.
        if (listener == null) {
            return view;
        }
        Theme theme = new Theme(requireContext(), view);
        theme.setDialogLinearLayout(R.id.layoutMain);
        textExpression = theme.setTextDialog(R.id.textExpression);
        textResult = theme.setTextAccent(R.id.textResult);

        // Each child of layoutKeys must be a ViewGroup row, and each child of a row a TextView,
        // whose label onKeyClick reads as the key.
        ViewGroup layoutKeys = view.findViewById(R.id.layoutKeys);
        for (int i = 0; i < layoutKeys.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) layoutKeys.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                row.getChildAt(j).setOnClickListener(this::onKeyClick);
            }
        }
        view.findViewById(R.id.buttonClear).setOnClickListener(v -> setExpression(""));
        view.findViewById(R.id.buttonDelete).setOnClickListener(this::onDeleteClick);
        view.findViewById(R.id.buttonEquals).setOnClickListener(this::onEqualsClick);
        view.findViewById(R.id.buttonOk).setOnClickListener(this::onOkClick);

        // The amount being edited is the first number, when it is one.
        setExpression(functions.isNotValidDouble(value) ? "" : functions.getFormattedValue(value));
        return view;
    }

    /**
     * Digits and the point are appended; an operator replaces an operator just typed, and is
     * ignored before any number.
     */
    private void onKeyClick(View view) {
        String key = ((TextView) view).getText().toString();
        String expression = textExpression.getText().toString();
        if (OPERATORS.contains(key)) {
            if (expression.isEmpty()) {
                return;
            }
            // E.g. "5+" then × gives "5×": the trailing operator is dropped before the new one is
            // appended.
            if (OPERATORS.indexOf(expression.charAt(expression.length() - 1)) >= 0) {
                expression = expression.substring(0, expression.length() - 1);
            }
        }
        setExpression(expression + key);
    }

    private void onDeleteClick(View view) {
        String expression = textExpression.getText().toString();
        if (!expression.isEmpty()) {
            setExpression(expression.substring(0, expression.length() - 1));
        }
    }

    private void onEqualsClick(View view) {
        Double result = evaluate(textExpression.getText().toString());
        if (result != null) {
            // The rounded value becomes the new expression, so typing continues from it; an
            // invalid expression stays as it is.
            setExpression(functions.roundDouble(result));
        }
    }

    private void onOkClick(View view) {
        Double result = evaluate(textExpression.getText().toString());
        listener.onUpdateResult(result == null ? "" : functions.roundDouble(result));
        dismiss();
    }

    private void setExpression(String expression) {
        textExpression.setText(expression);
        Double result = evaluate(expression);
        textResult.setText(result == null ? "" : "= " + functions.roundDouble(result));
    }

    /**
     * Multiplies and divides before adding and subtracting, e.g. "2+3×4" gives 14. Null for an
     * unfinished or malformed expression, or a division by zero.
     */
    private Double evaluate(String expression) {
        // Splitting before and after each operator keeps operators as tokens of their own: "2+3×4"
        // gives 2, +, 3, ×, 4, with numbers at even indexes and operators at odd ones.
        String[] tokens = expression.split("(?=[" + OPERATORS + "])|(?<=[" + OPERATORS + "])");
        try {
            // total holds the finished sum and term the product being built, which is folded into
            // total at each + or −.
            double total = 0;
            double term = Double.parseDouble(tokens[0]);
            for (int i = 1; i < tokens.length; i += 2) {
                // A trailing operator, as in "5+", leaves no tokens[i + 1] because split drops the
                // trailing empty string. The catch turns that into null, as it does the single
                // empty token of an empty expression.
                double number = Double.parseDouble(tokens[i + 1]);
                switch (OPERATORS.indexOf(tokens[i])) {
                    case 0:
                        total += term;
                        term = number;
                        break;
                    case 1:
                        total += term;
                        // Subtraction starts a negated term, so a later × or ÷ applies to it:
                        // "10−2×3" makes term −6 and the result 4.
                        term = -number;
                        break;
                    case 2:
                        term *= number;
                        break;
                    default:
                        if (number == 0) {
                            return null;
                        }
                        term /= number;
                }
            }
            return total + term;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }
}
