package uk.co.beltavex.androidlibrary.forms;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import uk.co.beltavex.androidlibrary.model.ClickActions;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.views.HoldButton;
import uk.co.beltavex.androidlibrary.views.TouchImageButton;
import uk.co.beltavex.smartmessenger.R;

@SuppressWarnings({"Convert2Diamond", "FieldCanBeLocal"})
public final class ViewBuilder{

	private Context context;

	private Random random;
	private String namespace;

	// dimenType is not used. ns becomes the icon namespace for image buttons.
	public ViewBuilder(Context ctx, String dimenType, String ns) {

		context = ctx;
		namespace = ns;
		random = new Random();
	}

	/**
	 * Create a view based on values stored in a <code>ClickActions</code> object.
	 * @param action an object containing information about the view that needs to be created
	 * @return an objet of <code>View</code> from <code>android.widget</code>
	 */
	public final View createView(ClickActions action, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener){

		android.view.View view = null;

		// The sort order code selects the widget type.
		if(action.getSortOrder() == 5683457){
			view = createLabel(action);
		}else if(action.getSortOrder() == 374846){
			view = createImage(action, onClickListener, onLongClickListener);
		}else if(action.getSortOrder() == 346348921){
			view = createButton(action, onClickListener, onLongClickListener, false);
		}else if(action.getSortOrder() == 4692169){
			view = createImageButton(action, onClickListener, onLongClickListener, false);
		}else if(action.getSortOrder() == 45728688){
			view = createImageButton(action, onClickListener, onLongClickListener, true);
		}else if(action.getSortOrder() == 799396421){
			view = createInputView(action);
		}else if(action.getSortOrder() == 34733534){
			view = createPanel(action.getValue());
		}else if((action.getSortOrder() == 595675) || (action.getSortOrder() == 5464721)){
			view = createButton(action, onClickListener, onLongClickListener, false);
		}else if(action.getSortOrder() == 53658753){
			view = createButton(action, onClickListener, onLongClickListener, true);
		}else if(action.getSortOrder() == 4746832){
			view = createSpacer(action);
		}else if(action.getSortOrder() == 648458){
			view = createChatBar(action);
		}

		// Unmatched codes yield an empty View with no id, tags or listeners.
		if(view == null){
			view = new android.view.View(context);
		}else{
			// The id is a random value from 0 to 999999998.
			view.setId(random.nextInt(999999999));
			// Handler maps and extra codes are stored as keyed view tags. Null entries leave their
			// tag unset.
			Map<String, ArrayList<Object>> onClickMap = action.getHandlers("CLICK");
			Map<String, ArrayList<Object>> onLongClickMap = action.getHandlers("CLICK_LONG");
			String viewMode = action.getMode();
			ArrayList<Integer> additionalCodeList = action.getExtraCodes();
			if(onClickMap != null){
				view.setTag(R.id.TAG_CLICK, onClickMap);
			}
			if(onLongClickMap != null){
				view.setTag(R.id.TAG_CLICK_LONG, onLongClickMap);
			}
			if(additionalCodeList != null){
				view.setTag(R.id.TAG_INTEGERS, additionalCodeList);
			}
			if(viewMode != null){
				// Uses the unkeyed tag slot, which is separate from the keyed tags above.
				view.setTag(viewMode);
			}
		}

		return view;
	}


	/**
	 * Creates a centred <code>EditText</code>
	 * @param action the parent nodes object properties carring instruction to this function
	 * @return	the created <code>EditText</code> object
	 * @see EditText
	 */
	private View createInputView(ClickActions action){
		LinearLayout.LayoutParams layoutParams;
		View view;

		view = createEditText(action);
		layoutParams = createLayoutParams(action);
		// Centres the view within its parent LinearLayout.
		layoutParams.gravity = Gravity.CENTER;
		view.setLayoutParams(layoutParams);
		view.setPadding(20, 5, 20, 5);

		return view;
	}


	/**
	 *	Create a chat bar <code>EditText</code>
	 * @param action the parent nodes object properties carring instruction to this function
	 * @return	the created <code>EditText</code> object
	 * @see EditText
	 */
	private View createChatBar(ClickActions action){
		LinearLayout.LayoutParams layoutParams;
		View view = new EditText(context);
		layoutParams = createLayoutParams(action);
		layoutParams.gravity = Gravity.CENTER;
		view.setLayoutParams(layoutParams);
		ThemeManager.getInstance().applyTheme(context, view, "CHATBAR_EDITTEXT");
		return view;
	}

	private View createSpacer(ClickActions action){
		View view = new View(context);
		android.widget.LinearLayout.LayoutParams lp;
		lp = createLayoutParams(action);
		view.setLayoutParams(lp);

		return view;
	}

	private View createPanel(String mode){
		View panel = new FrameLayout(context);
		int pheight = 0;
		int width = FrameLayout.LayoutParams.MATCH_PARENT;

		// Height comes from the theme for this mode, and width always matches the parent.
		pheight = ThemeManager.getInstance().getDimensionReference(mode, "PROPERTY_SIZE_HEIGHT");
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, pheight);
		panel.setLayoutParams(lp);
		ThemeManager.getInstance().applyTheme(context, panel, mode);

		return panel;
	}


	/**
	 * Creates a <code>Button</code>
	 * @param action the parent nodes object properties carring instruction to this function
	 * @param clickListener target function the button press should call
	 * @return	the created <code>Button</code> object
	 * @see android.widget.Button
	 */
	private View createButton(ClickActions action, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, boolean clickableHoldButton){
		Button btn;
		if(clickableHoldButton){
			btn = new HoldButton(context);
		}else{
			btn = new Button(context);
		}
		btn.setText(action.getDescription());
		// The padding set below runs after the theme, so it replaces any padding the theme
		// applied.
		ThemeManager.getInstance().applyTheme(context, btn, action.getValue());
		// With a category, the icon goes left of the text with 30 px left padding and a 15 px gap.
		// Without one, 40 px of padding is applied on each side.
		if(action.getCategory() != null){
			btn.setCompoundDrawables(ThemeManager.getInstance().getIconDrawable(context, action.getCategory(), action.getValue()), null, null, null);
			btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			btn.setPadding(30, 0, 0, 0);
			btn.setCompoundDrawablePadding(15);
		}else{
			btn.setPadding(40, 0, 40, 0);
			btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		btn.setLayoutParams(createLayoutParams(action));
		btn.setOnClickListener(clickListener);
		if(longClickListener != null){
			btn.setOnLongClickListener(longClickListener);
		}
		return btn;
	}

	private View createEditText(ClickActions action) {
		EditText etxt = new EditText(context);
        // Padding is set after the theme, so it takes precedence.
        ThemeManager.getInstance().applyTheme(context, etxt, action.getValue());
		etxt.setPadding(20, 20, 20, 20);

		return etxt;
	}

	/**
	 * Creates an <code>ImageButton</code> from <code>android.widget</code>
	 * @param action the parent nodes object properties carring instruction to this function
	 * @param clickListener target function for handling click event
	 * @return	the created <code>ImageButton</code> object
	 * @see android.widget.ImageButton
	 */
	private View createImageButton(ClickActions action, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, boolean clickableHoldButton){

		ImageButton ib;

		if(clickableHoldButton){
			ib = new TouchImageButton(context);
		}else{
			ib = new ImageButton(context);
		}

		// The icon is looked up in the builder's namespace, not in the action value.
		ib.setImageDrawable(ThemeManager.getInstance().getIconDrawable(context, action.getCategory(), namespace));
		ib.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ib.setOnClickListener(clickListener);

		if(longClickListener != null){
			ib.setOnLongClickListener(longClickListener);
		}
		ib.setLayoutParams(createLayoutParams(action));
		ThemeManager.getInstance().applyTheme(context, ib, action.getValue());

		return ib;
	}

	/**
	 * Creates a centred <code>ImageView</code>, which can be clicked on to call a
	 *	click event handler.
	 * @param action the parent nodes object properties carring instruction to this function
	 * @param clickListener event listener
	 * @return	the created <code>ImageView</code> object
	 * @see ImageView
	 */
	private View createImage(ClickActions action, View.OnClickListener clickListener, View.OnLongClickListener longClickListener){
		LinearLayout.LayoutParams layoutParams;
		View view;

		ImageView img = new ImageView(context);

		// getIconResId must name an existing drawable, otherwise getDrawable throws
		// Resources.NotFoundException.
		img.setImageDrawable(context.getResources().getDrawable(action.getIconResId()));

		if(clickListener != null){
			img.setOnClickListener(clickListener);
		}

		if(longClickListener != null){
			img.setOnLongClickListener(longClickListener);
		}



		view = img;
		layoutParams = createLayoutParams(action);
		layoutParams.gravity = Gravity.CENTER;
		view.setLayoutParams(layoutParams);

		return view;
	}

	/**
	 * Creates a centred, padded label.
	 * @param action the parent nodes object properties carring instruction to this function
	 * @return	the created <code>TextView</code> object
	 * @see TextView
	 */
	private View createLabel(ClickActions action){
		LinearLayout.LayoutParams layoutParams;
		View view;

		view = buildTextView(action);
		layoutParams = createLayoutParams(action);
		layoutParams.gravity = Gravity.CENTER;
		view.setLayoutParams(layoutParams);
		view.setPadding(20, 5, 20, 5);

		return view;
	}

	private View buildTextView(ClickActions action){
		// Priority is passed as the defStyleAttr constructor argument.
		TextView txt = new TextView(context, null, action.getPriority());

		ThemeManager.getInstance().applyTheme(context, txt, action.getValue());
		txt.setText(action.getDescription());

		return txt;
	}

	/**
	 * Builds layout params from the action's width, height and weight; if these cannot be read,
	 *	MATCH_PARENT width, WRAP_CONTENT height and no weight are used.
	 * @param action the parent nodes object properties carring instruction to this function
	 * @return	<code>LayoutParams</code> object for parent nodes
	 * @see android.widget.LinearLayout.LayoutParams
	 */
	private static LinearLayout.LayoutParams createLayoutParams(ClickActions action){
		// initializer
		LinearLayout.LayoutParams layoutParams;

		// These defaults remain for any value not yet read when an exception occurs. If only the
		// height lookup fails, the width already read is kept.
		int wrapX = FrameLayout.LayoutParams.MATCH_PARENT;
		int height = FrameLayout.LayoutParams.WRAP_CONTENT;
		float weight = 0;

		try{
			wrapX = ThemeManager.getInstance().getDimension(action.getTargetName());
			height = ThemeManager.getInstance().getDimension(action.getNote());
			// Opacity is used as the layout weight.
			weight = action.getOpacity();
		}catch(Exception e){
			e.printStackTrace();
		}

		// build params
		 layoutParams = new LinearLayout.LayoutParams(wrapX, height, weight);

		return layoutParams;
	}
}
