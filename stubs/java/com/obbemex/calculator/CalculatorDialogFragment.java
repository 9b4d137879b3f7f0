// Replacement for the calculator dialog library (not served here): a keypad calculator that works
// left to right like a pocket calculator. OK hands the result, as a plain number string such as
// "1234.5", to the Callbacks of the parent or target fragment, then closes.
package com.obbemex.calculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.math.BigDecimal;

public class CalculatorDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String EXTRA_VALUE = "com.obbemex.calculator.extra_value";
    private static final String[][] KEYS = {
            {"7", "8", "9", "/"},
            {"4", "5", "6", "x"},
            {"1", "2", "3", "-"},
            {".", "0", "=", "+"},
            {"C", "OK"}};

    public interface Callbacks {
        void OnResult(String value);
    }

    private TextView display;
    private String entry = "0";
    private double accumulator;
    private String pendingOp;
    private boolean freshEntry = true;

    public static CalculatorDialogFragment newInstance(String value) {
        Bundle args = new Bundle();
        args.putString(EXTRA_VALUE, value);
        CalculatorDialogFragment fragment = new CalculatorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        entry = plain(parse(getArguments().getString(EXTRA_VALUE)));

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        display = new TextView(getActivity());
        display.setGravity(Gravity.END);
        display.setTextSize(28);
        display.setPadding(24, 24, 24, 24);
        display.setText(entry);
        root.addView(display);

        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(getActivity());
            for (String key : row) {
                Button button = new Button(getActivity());
                button.setText(key);
                button.setOnClickListener(this);
                line.addView(button, new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(line);
        }
        return new AlertDialog.Builder(getActivity()).setView(root).create();
    }

    @Override
    public void onClick(View v) {
        String key = ((Button) v).getText().toString();
        switch (key) {
            case "C":
                entry = "0";
                accumulator = 0;
                pendingOp = null;
                freshEntry = true;
                break;
            case "=":
                equals();
                break;
            case "OK":
                equals();
                deliver(entry);
                dismiss();
                return;
            case "+":
            case "-":
            case "x":
            case "/":
                if (pendingOp == null) {
                    accumulator = parse(entry);
                } else if (!freshEntry) {
                    accumulator = apply(accumulator, pendingOp, parse(entry));
                    entry = plain(accumulator);
                }
                pendingOp = key;
                freshEntry = true;
                break;
            case ".":
                if (freshEntry) {
                    entry = "0.";
                    freshEntry = false;
                } else if (!entry.contains(".")) {
                    entry = entry + ".";
                }
                break;
            default:
                entry = freshEntry || entry.equals("0") ? key : entry + key;
                freshEntry = false;
                break;
        }
        display.setText(entry);
    }

    private void equals() {
        if (pendingOp != null) {
            entry = plain(apply(accumulator, pendingOp, parse(entry)));
            pendingOp = null;
        }
        freshEntry = true;
    }

    private static double apply(double left, String op, double right) {
        switch (op) {
            case "+":
                return left + right;
            case "-":
                return left - right;
            case "x":
                return left * right;
            default:
                return left / right;
        }
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /** A result that is not a number, such as a division by zero, becomes 0. */
    private static String plain(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "0";
        }
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private void deliver(String value) {
        Fragment parent = getParentFragment();
        if (parent instanceof Callbacks) {
            ((Callbacks) parent).OnResult(value);
        } else if (getTargetFragment() instanceof Callbacks) {
            ((Callbacks) getTargetFragment()).OnResult(value);
        } else if (getActivity() instanceof Callbacks) {
            ((Callbacks) getActivity()).OnResult(value);
        }
    }
}
