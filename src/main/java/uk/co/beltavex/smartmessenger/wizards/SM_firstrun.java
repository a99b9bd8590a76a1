/*
 * Hosts the first-run screen and, on first launch only, posts a job on the event bus that copies
 * the system SMS table into the local messages table. A RUN_SMS_IMPORTED flag in SecurePreferences
 * gates the import, so later launches skip it.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.Random;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.event.Builder;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.R;

public class SM_firstrun extends FragmentActivity {

	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		setContentView(R.layout.screen_fragments);

		if(SecurePreferences.getInstance().getBoolean("RUN_SMS_IMPORTED", false) == false)
		{

			importSmsOnce();
			
		}

		extras = getIntent().getExtras();
		
	}

	/**
	 * Builds the sync mapping with a Session that carries a random seed from 0 to 9999998, a
	 * random 22-character title, progress text and a fetch limit of 50. The flag is stored right
	 * after posting, so it is set whether or not the import later succeeds.
	 */
	private void importSmsOnce() {
		Builder sm = new SchemaFactory(getApplicationContext()).createSyncMapping("DBTABLE_SYSTEM_SMS","DBTABLE_LOCAL_MESSAGES");
		Session session = new Session();
		Random random = new Random(System.currentTimeMillis());
		session.seed = random.nextInt(9999999);
		session.title = net.simonvt.menudrawer.AppHelpers.randomId(22);
		session.text = "Inital Setup";
		session.detail = "please wait...";
		session.retries = 1;
		session.timeout = 1;
		sm.config = session;
		sm.setLimit(50);
		BusProvider.getBus().post(sm);
		SecurePreferences.getInstance().putBoolean("RUN_SMS_IMPORTED", true);
	}

}
