package uk.co.beltavex.smartmessenger.activites;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.ActionEvent2;
import uk.co.beltavex.androidlibrary.event.DialogConfig;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

/**
 * A dialog drawn from a DialogConfig: its layout, title, message, content text and buttons. A
 * button with the action ACTION_DISMISS closes the dialog; any other action is posted as an
 * ActionEvent2.
 */
public final class ConfigDialog extends DialogFragment implements View.OnClickListener {

    private boolean autoDismiss = true;
    private DialogConfig config;

    /**
     * The arguments carry STYLE1 (the dialog style) and STYLE2 (its theme).
     */
    public static ConfigDialog newInstance(Bundle args) {
        ConfigDialog dialog = new ConfigDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public final void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public final void setConfig(DialogConfig config) {
        this.config = config;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            setStyle(args.getInt("STYLE1"), args.getInt("STYLE2"));
        }
        // a dialog the framework recreates gets back the config it was shown with
        if (savedInstanceState != null) {
            config = (DialogConfig) savedInstanceState.getSerializable("CONFIG");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("CONFIG", config);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // A config with no layout uses the info layout: title, message and a button row.
        int layoutId = config.layoutId != 0 ? config.layoutId : R.layout.screen_fragmentdialog_info;
        View root = inflater.inflate(layoutId, parent, false);
        ThemeManager.getInstance().applyTheme(getActivity(), root, "DIALOG");

        TextView title = (TextView) root.findViewById(R.id.title);
        if (title != null && config.title != null) {
            title.setText(config.title);
            ThemeManager.getInstance().applyTheme(getActivity(), title, "DIALOG_TITLE");
        }
        TextView message = (TextView) root.findViewById(R.id.info);
        if (message != null && config.message != null) {
            message.setText(config.message);
            ThemeManager.getInstance().applyTheme(getActivity(), message, "DIALOG_MESSAGE");
        }

        LinearLayout container = (LinearLayout) root.findViewById(R.id.container);
        if (container != null) {
            if (config.content != null) {
                TextView content = new TextView(getActivity());
                content.setText(config.content);
                ThemeManager.getInstance().applyTheme(getActivity(), content, "DIALOG_MESSAGE");
                container.addView(content);
            }
            // The three button lists share an index.
            for (int i = 0; i < config.buttonActions.size(); i++) {
                ImageButton button = new ImageButton(getActivity());
                button.setTag(config.buttonActions.get(i));
                button.setContentDescription(config.buttonLabels.get(i));
                button.setImageDrawable(ThemeManager.getInstance().getIconDrawable(getActivity(), config.buttonIcons.get(i), "DIALOG"));
                button.setOnClickListener(this);
                ThemeManager.getInstance().applyTheme(getActivity(), button, "DIALOG_BUTTON");
                container.addView(button);
            }
        }
        return root;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Without auto dismiss only a button closes the dialog.
            getDialog().setCanceledOnTouchOutside(autoDismiss);
            if (config.width != 0 || config.height != 0) {
                getDialog().getWindow().setLayout(
                        config.width != 0 ? config.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                        config.height != 0 ? config.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public final void onClick(View view) {
        String action = (String) view.getTag();
        if ("ACTION_DISMISS".equals(action)) {
            dismiss();
        } else {
            BusProvider.getBus().post(new ActionEvent2(action));
        }
    }
}
