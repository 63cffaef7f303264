/*
 * Builds a four-row screen entirely in code, with no XML layout. A RelativeLayout root holds four
 * columns, and each loop pass adds one row to every column. The image-button column is pinned to
 * the parent's top-right corner, the RadioGroup column sits left of it, and the short label column
 * sits left of the radio column. The long-text column has no rules and sits at the top-left. The
 * button and the radio button in row i both get id i, so the click and check listeners show the
 * row index 0 to 3 in a toast.
 */
package su.lanleto.maxgroup.supervisor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import su.lanleto.maxgroup.supervisor.R;

public class LayoutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Top margin for the text and label rows. It is 11 for the first pass and is set to 21 at
        // the end of each pass, so rows 1 to 3 sit 21 apart.
        int margintop = 11;
		RelativeLayout relativeLayout = new RelativeLayout(this);

        // Long-text column, added to the root without RelativeLayout rules, so it lands at the
        // root's top-left corner.
        LinearLayout firstLinearLayout = new LinearLayout(this);
        firstLinearLayout.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        firstLinearLayout.setOrientation(LinearLayout.VERTICAL);

		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams
				(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout secondLinearLayout = new LinearLayout(this);
        secondLinearLayout.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        secondLinearLayout.setOrientation(LinearLayout.VERTICAL);
        secondLinearLayout.setGravity(Gravity.RIGHT);
        // The columns to the left are placed by this id.
        secondLinearLayout.setId(View.generateViewId());

        // Pins the button column to the top-right corner; every other ruled column is placed
        // relative to it, directly or through the radio column.
        RelativeLayout.LayoutParams secondLayoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        secondLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        secondLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);



        // Radio column. Its generated id is the target of the label column's LEFT_OF rule, so
        // setId has to run before that rule reads getId.
        LinearLayout thirdLinearLayout = new LinearLayout(this);
        thirdLinearLayout.setOrientation(LinearLayout.VERTICAL);
        thirdLinearLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams thirdLayoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // ALIGN_PARENT_RIGHT would override LEFT_OF and lay this column over the buttons.
        thirdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        thirdLayoutParams.addRule(RelativeLayout.LEFT_OF, secondLinearLayout.getId());

        // The radio column keeps 50 px from the button column.
        thirdLayoutParams.setMargins(0, 0, 50, 0);



        // A single group holds all four radio buttons, so checking one row unchecks the others. It
        // goes into the third column only after the loop has filled it.
        final RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        // Label column, placed left of the radio column and therefore two columns left of the
        // buttons.
        LinearLayout fourthLinearLayout = new LinearLayout(this);
        fourthLinearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams fourthLayoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fourthLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        fourthLayoutParams.addRule(RelativeLayout.LEFT_OF, thirdLinearLayout.getId());
        // The label column keeps 80 px from the radio column, more than the radio column's 50.
        fourthLayoutParams.setMargins(0, 0, 80, 0);


		for(int i = 0 ; i < 4; i++) {
            TextView firstTextView = new TextView(this);
            firstTextView.setText("Aasdfj;la kjsdf;lasdkjf;lasdjkfal;sdkjfsdkfjasd;fha[odifaposdihf;asdfl;asdjf;lasdhfhdsadfjlasdfjlasdkjfl;asdhfk;asdjfk;asjdbffnasjkdcnvaskldcjnaskdbcnaksdbvjkasdvbvvdddddasdsv"+i);


            // A fresh params object per pass carries this pass's top margin. The same object is
            // used for the row's label and its long text, so both columns get identical vertical
            // offsets: 11 for row 0 and 21 after that.
            LinearLayout.LayoutParams firstlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            firstlayoutParams.setMargins(0,margintop,0,0);

            ImageButton button = new ImageButton(this);
            button.setImageResource(R.drawable.ic_launcher);
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);


            // The row index becomes the button id, and the click listener shows that id. Unlike
            // the column ids, ids 0 to 3 are not generated.
            button.setId(i);
            button.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            secondLinearLayout.addView(button);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), ""+ v.getId(), Toast.LENGTH_LONG).show();
                }
            });

            RadioButton radioButton = new RadioButton(this);
            // Reuses the row index as the radio id, so onCheckedChanged receives 0 to 3, the same
            // numbers as the buttons in the other column.
            radioButton.setId(i);
            radioButton.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            radioGroup.addView(radioButton);

            TextView textView = new TextView(this);
            textView.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText("Bas");
            fourthLinearLayout.addView(textView, firstlayoutParams);

            firstLinearLayout.addView(firstTextView, firstlayoutParams);
            margintop = 21;
		}
		// Columns are attached only after the loop has filled them. The second and third columns
		// go in with their RelativeLayout params, whose rules rely on the sibling ids set earlier.
		relativeLayout.addView(firstLinearLayout);
        relativeLayout.addView(secondLinearLayout, secondLayoutParams);
        // The filled RadioGroup is placed in its column before that column is added to the root.
        thirdLinearLayout.addView(radioGroup);
        relativeLayout.addView(thirdLinearLayout, thirdLayoutParams);
        relativeLayout.addView(fourthLinearLayout, fourthLayoutParams);
		setContentView(relativeLayout);
        // Registered after setContentView; it fires with the checked radio's id, which is its row
        // index.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Toast.makeText(getApplicationContext(), checkedId+"", Toast.LENGTH_LONG).show();
            }
        });
	}
}
