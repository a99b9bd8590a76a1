package uk.co.beltavex.smartmessenger.activites;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import uk.co.beltavex.androidlibrary.event.ActionEvent2;
import uk.co.beltavex.androidlibrary.event.Details;
import uk.co.beltavex.androidlibrary.event.Named;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.model.RegistryHolder;

/**
 * The quick-reply popup. It is SM_fragmentActivity in its own dialog-themed task (see the
 * manifest); AppManager.createIntent passes ISWINDOW=true, which puts the activity in window mode.
 * The bus finds only the methods a class declares itself, so the window declares the ones its
 * screen needs: window fragments and dialogs take their registry as a RegistryHolder.
 */
public class SM_fragmentActivity_window extends SM_fragmentActivity {

    @Produce
    public RegistryHolder produceWindowData() {
        RegistryHolder holder = new RegistryHolder();
        holder.registry = getRegistry();
        return holder;
    }

    @Subscribe
    @Override
    public void busDialog(Toast2 event) {
        super.busDialog(event);
    }

    @Subscribe
    @Override
    public void messageLocal(ActionEvent2 event) {
        super.messageLocal(event);
    }

    @Subscribe
    @Override
    public void receiveState(Named event) {
        super.receiveState(event);
    }

    @Subscribe
    @Override
    public void busApp(Details event) {
        super.busApp(event);
    }
}
