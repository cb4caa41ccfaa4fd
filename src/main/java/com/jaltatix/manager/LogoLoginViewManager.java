/*
 * Builds a login screen that stacks a logo image and a country spinner above the simple login view
 * inherited from SimpleLoginViewManager. The constructor wraps the inherited view and puts the
 * wrapper into View_Login_Simple. initViewNeedService must run later, once the service can supply
 * the country names and the saved index, to fill the spinner.
 */
package com.jaltatix.manager;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.util.AndroidUtil;

//带logo的登录界面：简约登录界面上方加logo和地区选择
public class LogoLoginViewManager extends SimpleLoginViewManager {

    private MainView mainView;
    private Spinner Spinner_country_logo;

    public LogoLoginViewManager(MainView mainView) {
        super(mainView);
        this.mainView = mainView;
        // Keep the inherited view before the field is overwritten below; it becomes the last child
        // of the wrapper.
        View simpleView = View_Login_Simple;
        LinearLayout View_Login_Logo = new LinearLayout(mainView);
        View_Login_Logo.setOrientation(LinearLayout.VERTICAL);
        View_Login_Logo.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView ImageView_logo = new ImageView(mainView);
        ImageView_logo.setImageResource(R.drawable.normal);
        int padding = AndroidUtil.getDp(mainView, R.dimen.dp10);
        ImageView_logo.setPadding(padding, padding, padding, padding);
        View_Login_Logo.addView(ImageView_logo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Spinner_country_logo = new Spinner(mainView);
        Spinner_country_logo.setId(R.id.Spinner_country_logo);
        View_Login_Logo.addView(Spinner_country_logo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Height 0 with weight 1 gives the simple view all the height left under the logo and the
        // spinner.
        View_Login_Logo.addView(simpleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // From here on, reads of View_Login_Simple get the wrapper, with the original view inside
        // it.
        View_Login_Simple = View_Login_Logo;
    }

    public void initViewNeedService() {
        String[] countryNames = PocService.getCountryNames(mainView);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainView, R.layout.simple_spinner_item_default, countryNames);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        Spinner_country_logo.setAdapter(adapter);
        Spinner_country_logo.setOnItemSelectedListener(mainView.getAdapterViewSelectedListener());
        // setSelection comes after setAdapter because the saved index from getCountryIndex points
        // into countryNames; choices go to MainView's shared selection listener.
        Spinner_country_logo.setSelection(PocService.getCountryIndex(mainView), true);
    }
}
