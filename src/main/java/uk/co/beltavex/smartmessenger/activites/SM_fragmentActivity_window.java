package uk.co.beltavex.smartmessenger.activites;

/**
 * The quick-reply popup. It is SM_fragmentActivity in its own dialog-themed task (see the
 * manifest); AppManager.createIntent passes ISWINDOW=true, which puts the activity in window mode.
 */
public class SM_fragmentActivity_window extends SM_fragmentActivity {
}
