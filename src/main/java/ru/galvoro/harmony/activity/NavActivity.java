/*
 * Hosts the main screen: a navigation drawer whose menu items, header buttons and clickable
 * toolbar title swap fragments into the nav_body container. Login data read once from the shared
 * preferences in onCreate decides which drawer items show and what the header says. navId records
 * the current screen. setFragment, the header buttons, onClick and onPrepareOptionsMenu all read
 * or reset it to pick the toolbar actions and the dialog a title tap opens. Preference changes
 * update the notification badge and the parent class label live, and a repeating Timer runs a
 * BellTimer while the activity is resumed.
 */
package ru.galvoro.harmony.activity;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

import java.util.Date;
import java.util.Objects;
import java.util.Timer;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.dialog.AnnouncementDialog;
import ru.galvoro.harmony.dialog.ChangeDialog;
import ru.galvoro.harmony.dialog.HousingDialog;
import ru.galvoro.harmony.dialog.WeekDayDialog;
import ru.galvoro.harmony.fragment.BellFragment;
import ru.galvoro.harmony.fragment.ChangesFragment;
import ru.galvoro.harmony.fragment.ControlFragment;
import ru.galvoro.harmony.fragment.EducServicesFragment;
import ru.galvoro.harmony.fragment.FoodStudentFragment;
import ru.galvoro.harmony.fragment.FoodTeacherFragment;
import ru.galvoro.harmony.fragment.FormsFragment;
import ru.galvoro.harmony.fragment.NewsFragment;
import ru.galvoro.harmony.fragment.NotificationFragment;
import ru.galvoro.harmony.fragment.ScheduleFragment;
import ru.galvoro.harmony.fragment.SettingsFragment;
import ru.galvoro.harmony.fragment.ShopFragment;
import ru.galvoro.harmony.fragment.StudentFragment;
import ru.galvoro.harmony.fragment.StudentsFragment;
import ru.galvoro.harmony.fragment.ChildsFragment;
import ru.galvoro.harmony.utils.BellTimer;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

import static ru.galvoro.harmony.utils.DataManager.AUTH_CLASSID;
import static ru.galvoro.harmony.utils.DataManager.AUTH_CLASSNAME;
import static ru.galvoro.harmony.utils.DataManager.AUTH_FIRSTNAME;
import static ru.galvoro.harmony.utils.DataManager.AUTH_LOGINNAME;
import static ru.galvoro.harmony.utils.DataManager.AUTH_PASSWORD;
import static ru.galvoro.harmony.utils.DataManager.AUTH_ROLE;
import static ru.galvoro.harmony.utils.DataManager.AUTH_SURNAME;
import static ru.galvoro.harmony.utils.DataManager.AUTH_TOKEN;
import static ru.galvoro.harmony.utils.DataManager.AUTH_TYPE_ADMIN;
import static ru.galvoro.harmony.utils.DataManager.AUTH_TYPE_GUEST;
import static ru.galvoro.harmony.utils.DataManager.AUTH_TYPE_PARENT;
import static ru.galvoro.harmony.utils.DataManager.AUTH_TYPE_STAFF;
import static ru.galvoro.harmony.utils.DataManager.AUTH_TYPE_STUDENT;
import static ru.galvoro.harmony.utils.DataManager.AUTH_TYPE_TEACHER;
import static ru.galvoro.harmony.utils.DataManager.AUTH_USER_ID;
import static ru.galvoro.harmony.utils.DataManager.CDN_URL;
import static ru.galvoro.harmony.utils.DataManager.NOTIFICATIONS_NUMBER_ADS;
import static ru.galvoro.harmony.utils.DataManager.OPEN_ELEM;
import static ru.galvoro.harmony.utils.DataManager.PREF_TAG;
import static ru.galvoro.harmony.utils.DataManager.URL_BROWSER;

/**
 * The activity is its own listener for drawer item taps, preference changes and clicks on the
 * custom toolbar title.
 */
public class NavActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {


/**
 * Copied from the preferences in onCreate and not re-read later, so a login change needs a new
 * activity.
 */
int user_role;
String token;
int user_id;

NavigationView navigationView;
AppBarLayout appBar;
Toolbar toolbar;
/**
 * Options menu captured in onCreateOptionsMenu; it is null until then, which is why every use
 * checks menu != null.
 */
Menu menu;
Menu menuNav;
/**
 * Last checked drawer item; header buttons uncheck it because their screens have no drawer entry.
 */
MenuItem itemNav;
/**
 * Static, so it is replaced on every onCreate and getCustomTitle returns the title of the most
 * recently created instance.
 */
public static TextView customTitle;
Drawable ic_arrow;

String NAV_ID = "NAV_ID";
/**
 * Id of the shown drawer screen, or 0 for screens opened from header buttons or after a
 * notification clear.
 */
int navId;

String firstname;
String surname;
int classid;
String classname;

DrawerLayout drawer;
ImageView avatarImage;
TextView nameTextView;
TextView typeTextView;
Button exitButton;
Button bellButton;
Button controlButton;
Button infoButton;
TextView notificationText;
TextView changesText;
/**
 * Repeating timer for the bell countdown; created in onResume and cancelled in onStop.
 */
Timer mTimer;
Button journalButton;

SQLiteDatabase db;
DBHelper dbHelper;

SharedPreferences sPref;


@Override
protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_nav);

	navigationView = findViewById(R.id.nav_view);
	navigationView.setNavigationItemSelectedListener(this);

	dbHelper = new DBHelper(this);
	// Kept open for the notification delete in onOptionsItemSelected.
	db = dbHelper.getWritableDatabase();

	View header = navigationView.getHeaderView(0);

	drawer = findViewById(R.id.drawer_layout);
	appBar = findViewById(R.id.appBar);
	toolbar = findViewById(R.id.toolbar);

	setSupportActionBar(toolbar);
	ActionBar actionBar = getSupportActionBar();
	// The built-in title is turned off so the custom TextView added below is the only title shown.
	actionBar.setDisplayShowTitleEnabled(false);
	actionBar.setDisplayShowCustomEnabled(true);
	ic_arrow = AppCompatResources.getDrawable(this, R.drawable.ic_arrow);
	Typeface bold = Typeface.defaultFromStyle(Typeface.BOLD);
	customTitle = new TextView(this);
	customTitle.setTextColor(Color.WHITE);
	customTitle.setTextSize(18);
	customTitle.setTypeface(bold);
	customTitle.setPadding(0, 0, 0, 0);
	// Starts without the arrow; setFragment adds ic_arrow only for screens where tapping the title
	// opens a dialog.
	customTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	customTitle.setCompoundDrawablePadding(10);
	// Title taps go to onClick, which chooses a dialog from navId.
	customTitle.setOnClickListener(this);
	toolbar.addView(customTitle);

	ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
	drawer.addDrawerListener(toggle);
	// Draws the drawer toggle icon in the state matching the drawer.
	toggle.syncState();

	menuNav = navigationView.getMenu();
	avatarImage = header.findViewById(R.id.navAvatar);

	nameTextView = header.findViewById(R.id.navName);
	typeTextView = header.findViewById(R.id.navType);

	sPref = getSharedPreferences(PREF_TAG, MODE_PRIVATE);
	sPref.registerOnSharedPreferenceChangeListener(this);


	// The action views of these two drawer items act as count badges; the casts require those
	// action views to be TextViews.
	notificationText = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_notification));
	notificationText.setGravity(Gravity.CENTER_VERTICAL);
	changesText = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_changes));
	changesText.setGravity(Gravity.CENTER_VERTICAL);

	Menu nav = navigationView.getMenu();
	// Missing keys default to role AUTH_TYPE_GUEST, ids 0 and null names and class name.
	user_id = sPref.getInt(AUTH_USER_ID, 0);
	token = sPref.getString(AUTH_TOKEN, "");
	user_role = sPref.getInt(AUTH_ROLE, AUTH_TYPE_GUEST);
	firstname = sPref.getString(AUTH_FIRSTNAME, null);
	surname = sPref.getString(AUTH_SURNAME, null);
	classid = sPref.getInt(AUTH_CLASSID, 0);
	classname = sPref.getString(AUTH_CLASSNAME, null);

	MenuItem menuAccount = nav.findItem(R.id.nav_account);
	MenuItem menuEduc = nav.findItem(R.id.nav_educ);
	MenuItem menuChilds = nav.findItem(R.id.nav_childs);
	MenuItem menuFood = nav.findItem(R.id.nav_food);

	// Each visibility test also requires user_id to differ from AUTH_TYPE_GUEST; courses show for
	// teachers and admins.
	menuEduc.setVisible((user_id != AUTH_TYPE_GUEST && user_role == AUTH_TYPE_TEACHER) || (user_id != AUTH_TYPE_GUEST && user_role == AUTH_TYPE_ADMIN));
	// A teacher counts as a class teacher only when a class name is stored; admins see this item
	// regardless.
	menuChilds.setVisible((user_id != AUTH_TYPE_GUEST && user_role == AUTH_TYPE_TEACHER && classname != null) || (user_id != AUTH_TYPE_GUEST && user_role == AUTH_TYPE_ADMIN));
	menuFood.setVisible((user_id != AUTH_TYPE_GUEST && user_role == AUTH_TYPE_STUDENT) || (user_id != AUTH_TYPE_GUEST && user_role == AUTH_TYPE_TEACHER && classname != null) || (user_id != AUTH_TYPE_GUEST && user_role == AUTH_TYPE_ADMIN));
	// The title varies by role, but the next line shows the item only to students and parents.
	menuAccount.setTitle((user_role == AUTH_TYPE_STUDENT) ? "Мой профиль" : "Мои дети");
	menuAccount.setVisible(user_role == AUTH_TYPE_STUDENT || user_role == AUTH_TYPE_PARENT);
	nav.findItem(R.id.nav_food_complex).setVisible(user_id != AUTH_TYPE_GUEST && user_role == AUTH_TYPE_STUDENT);

	journalButton = navigationView.findViewById(R.id.journalButton);
	// INVISIBLE rather than GONE keeps the button's layout space.
	journalButton.setVisibility((user_id == AUTH_TYPE_GUEST) ? View.INVISIBLE : View.VISIBLE);
	journalButton.setOnClickListener(v -> {

		if(user_id != AUTH_TYPE_GUEST) {

			String login = sPref.getString(AUTH_LOGINNAME, "");
			String password = sPref.getString(AUTH_PASSWORD, "");

			// Login and password are read at click time and passed through Uri.encode, so
			// characters such as & or spaces cannot split the query string.
			Uri uri = Uri.parse("https://diary.example/fastlogin.asp?login=" + Uri.encode(login) + "&password=" + Uri.encode(password));
			startActivity(new Intent(Intent.ACTION_VIEW, uri));

		}

	});

	controlButton = navigationView.findViewById(R.id.controlButton);
	controlButton.setOnClickListener(v -> {

		// Each header button repeats the same reset: drop the title arrow, uncheck the drawer
		// item, hide the screen-specific actions and set navId to 0, so the title tap does nothing
		// and a later setFragment with any drawer id passes its id != navId check.
		customTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		if(itemNav != null) itemNav.setChecked(false);

		if(menu != null && navId == R.id.nav_lesson_schedule) menu.findItem(R.id.action_search).setVisible(false);
		if(menu != null && navId == R.id.nav_notification) menu.findItem(R.id.action_clear).setVisible(false);
		if(menu != null && navId == R.id.nav_educ) menu.findItem(R.id.action_add).setVisible(false);
		if(menu != null) menu.findItem(R.id.action_housing).setVisible(false);
		navId = 0;

		drawer.closeDrawer(GravityCompat.START);

		// The fragment swap runs 200 ms later, after the drawer has started closing.
		new Handler().postDelayed(() -> {

			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			Fragment fragment = new ControlFragment();
			// setFragment is bypassed here, so the title is set directly.
			customTitle.setText("Красная книга");
			transaction.replace(R.id.nav_body, fragment);
			transaction.commit();

		}, 200);

	});

	infoButton = navigationView.findViewById(R.id.infoButton);
	infoButton.setOnClickListener(v -> {

		customTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		if(itemNav != null) itemNav.setChecked(false);

		if(menu != null && navId == R.id.nav_lesson_schedule) menu.findItem(R.id.action_search).setVisible(false);
		if(menu != null && navId == R.id.nav_notification) menu.findItem(R.id.action_clear).setVisible(false);
		if(menu != null && navId == R.id.nav_educ) menu.findItem(R.id.action_add).setVisible(false);
		if(menu != null) menu.findItem(R.id.action_housing).setVisible(false);
		navId = 0;

		drawer.closeDrawer(GravityCompat.START);

		new Handler().postDelayed(() -> {

			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// Same sequence as the control button, opening settings instead.
			Fragment fragment = new SettingsFragment();
			customTitle.setText("Настройки");
			transaction.replace(R.id.nav_body, fragment);
			transaction.commit();

		}, 200);

	});

	int number = sPref.getInt(NOTIFICATIONS_NUMBER_ADS, 0);
	// A zero count leaves the badge with its layout text; onSharedPreferenceChanged keeps it
	// current afterwards.
	if(number != 0) notificationText.setText(String.valueOf(number));
	typeTextView.setVisibility((user_id != AUTH_TYPE_GUEST) ? View.VISIBLE : View.INVISIBLE);
	nameTextView.setText((user_id == AUTH_TYPE_GUEST) ? "Гость" : firstname + " " + surname);
	// Teachers get one of two labels depending on whether a class name is stored, students and
	// parents get their class name appended, admins get their own label and any other role gets
	// the last one.
	typeTextView.setText((user_role == AUTH_TYPE_TEACHER) ? ((classname == null) ? "Учитель" : "Классный руководитель") : (user_role == AUTH_TYPE_STUDENT) ? ("Класс " + classname) : (user_role == AUTH_TYPE_PARENT) ? ("Родитель " + classname) : (user_role == AUTH_TYPE_ADMIN) ? "Администратор" : "Тех. персонал");

	bellButton = header.findViewById(R.id.bell_button);
	bellButton.setOnClickListener(view -> {

		customTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		if(itemNav != null) itemNav.setChecked(false);

		if(menu != null && navId == R.id.nav_lesson_schedule) menu.findItem(R.id.action_search).setVisible(false);
		if(menu != null && navId == R.id.nav_notification) menu.findItem(R.id.action_clear).setVisible(false);
		if(menu != null && navId == R.id.nav_educ) menu.findItem(R.id.action_add).setVisible(false);
		// Unlike the other header buttons, the housing action is shown; onPrepareOptionsMenu
		// leaves it alone while navId is 0, so it stays visible.
		if(menu != null) menu.findItem(R.id.action_housing).setVisible(true);

		navId = 0;

		drawer.closeDrawer(GravityCompat.START);

		new Handler().postDelayed(() -> {

			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			Fragment fragment = new BellFragment();
			customTitle.setText("Расписание звонков");
			transaction.replace(R.id.nav_body, fragment);
			transaction.commit();

		}, 200);

	});

	exitButton = header.findViewById(R.id.navExit);
	exitButton.setOnClickListener(v -> {

			// finish() removes this screen, so back from the login screen does not return here.
			DataManager.exitUser(this);
			startActivity(new Intent(this, AuthActivity.class));
			finish();

	});

	// On a fresh start the OPEN_ELEM extra picks the first screen; Objects.equals lets a missing
	// extra fall through to news.
	if(savedInstanceState == null) {

		String openElement = getIntent().getStringExtra(OPEN_ELEM);

		if(Objects.equals(openElement, "notifications")) {

			setFragment(R.id.nav_notification);
			// Menu positions 1 and 2 must stay the notification and changes items for the right
			// entry to be checked.
			itemNav = navigationView.getMenu().getItem(1);
			itemNav.setChecked(true);

		} else if(Objects.equals(openElement, "changes")) {

			setFragment(R.id.nav_changes);
			itemNav = navigationView.getMenu().getItem(2);
			itemNav.setChecked(true);

		} else {

				setFragment(R.id.nav_news);

				itemNav = navigationView.getMenu().getItem(0);
				itemNav.setChecked(true);

		}


	} else {

		// A new instance starts with navId 0, so a saved drawer id reloads its fragment, while a
		// saved 0 from a header screen matches and setFragment does nothing.
		setFragment(savedInstanceState.getInt(NAV_ID));

	}


}

@Override
protected void onStop() {
	// Cancelling here stops BellTimer runs while the screen is not visible.
	super.onStop();
	if(mTimer != null) {
		mTimer.cancel();
	}
}

@Override
protected void onResume() {
	super.onResume();
	// a pause without a stop leaves the last timer running
	if(mTimer != null) {
		mTimer.cancel();
	}
	// A cancelled Timer cannot schedule again, so each resume makes a new one.
	mTimer = new Timer();
	BellTimer bellTimer = new BellTimer(this);
	// First run after 500 ms, then every 5000 ms.
	mTimer.schedule(bellTimer, 500, 5000);
}

@Override
public void onSharedPreferenceChanged(SharedPreferences sPref, String key) {
	// Objects.equals copes with a null key, which the preferences can pass after a clear.
	if (Objects.equals(key, NOTIFICATIONS_NUMBER_ADS)) {
		int number = sPref.getInt(key, 0);

		// A count of 0 clears the badge instead of showing "0".
		notificationText.setText((number == 0) ? null : String.valueOf(number));
	} else if (Objects.equals(key, AUTH_CLASSNAME)) {
		// Only parents show a class name that can change at runtime; the new value replaces the
		// header label, with "" when the key was removed.
		if (user_role == AUTH_TYPE_PARENT) {
			String classname = sPref.getString(key, "");
			typeTextView.setText("Родитель " + classname);
		}
	}
}

@Override
public void onClick(View v) {
	// Only the custom title uses this listener; the dialog depends on the current screen, and news
	// opens one only for admin, teacher and staff roles, matching the arrow setFragment shows for
	// them.
	if(navId == R.id.nav_changes) {

		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		DialogFragment dialog = new ChangeDialog();
		dialog.show(transaction, "dialog");
	} else if(navId == R.id.nav_lesson_schedule) {

		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		DialogFragment dialog = new WeekDayDialog();
		dialog.show(transaction, "dialog");
	} else if(navId == R.id.nav_news) {

		if(user_role == AUTH_TYPE_ADMIN || user_role == AUTH_TYPE_TEACHER || user_role == AUTH_TYPE_STAFF) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			DialogFragment dialog = new AnnouncementDialog();
			dialog.show(transaction, "dialog");

		}

	}
}

@Override
public void onBackPressed() {
	DrawerLayout drawer = findViewById(R.id.drawer_layout);
	// Back closes an open drawer first and leaves the activity only when it is closed.
	if(drawer.isDrawerOpen(GravityCompat.START)) {
		drawer.closeDrawer(GravityCompat.START);
	} else {
		super.onBackPressed();
	}

}

@Override
public boolean onNavigationItemSelected(@NonNull final MenuItem item) {

	// The food complex item opens a separate activity; returning false keeps it unselected and
	// navId unchanged.
	if(item.getItemId() == R.id.nav_food_complex) {
		((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
		startActivity(new Intent(this, FoodStudentActivity.class));
		return false;
	}

	item.setChecked(true);

	// The delayed call reads itemNav when it runs, so two taps within 200 ms both load the later
	// item; the second call is skipped because its id already equals navId.
	itemNav = item;

	DrawerLayout drawer = findViewById(R.id.drawer_layout);
	drawer.closeDrawer(GravityCompat.START);

	new Handler().postDelayed(() -> setFragment(itemNav.getItemId()), 200);

	return true;
}

@Override
public void onSaveInstanceState(Bundle outState) {
	// Restored in onCreate through setFragment.
	outState.putInt(NAV_ID, navId);
	super.onSaveInstanceState(outState);
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Kept before inflating so setFragment and the header buttons can toggle items on this same
	// menu later.
	this.menu = menu;
	getMenuInflater().inflate(R.menu.active_nav_menu, menu);

	return super.onCreateOptionsMenu(menu);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {

	switch(item.getItemId()) {
		case R.id.action_add:
			Intent intent = new Intent(this, BrowserActivity.class);
			// The course service page gets the user id and token as query parameters.
			intent.putExtra(URL_BROWSER, CDN_URL + "educ/service?mobile=mobile&user_id=" + user_id + "&token=" + token);
			startActivity(intent);
			return true;
		case R.id.action_search:
			startActivity(new Intent(this, ScheduleSearchActivity.class));
			return true;

		case R.id.action_clear:
			// Resetting navId makes the following setFragment pass its id != navId check and
			// rebuild the now emptied list.
			navId = 0;
			// Deletes rows addressed to role and user id joined by an underscore, for example role
			// 2 and user 15 give "2_15".
			db.delete("notifications2", "address_notifications = ?", new String[]{(user_role + "_" + user_id)});
			setFragment(R.id.nav_notification);
			return true;
		case R.id.action_housing:

			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			DialogFragment dialog = new HousingDialog();
			dialog.show(transaction, "dialog");
			return true;

	}

	return super.onOptionsItemSelected(item);
}

@Override
public boolean onPrepareOptionsMenu(Menu menu) {
	// Rebuilt from navId: search only on the schedule, clear only on notifications, add only on
	// courses.
	menu.findItem(R.id.action_search).setVisible(navId == R.id.nav_lesson_schedule);
	menu.findItem(R.id.action_clear).setVisible(navId == R.id.nav_notification);
	menu.findItem(R.id.action_add).setVisible(navId == R.id.nav_educ);
	// Housing is hidden on every drawer screen but left unchanged at 0, so the bell screen keeps
	// it.
	if(navId != 0) {
		menu.findItem(R.id.action_housing).setVisible(false);
	}
	return super.onPrepareOptionsMenu(menu);
}

public void setFragment(int id) {

	// Selecting the screen already shown reloads nothing.
	if(id != navId) {

		// The arrow is added when entering changes or the schedule from another screen and removed
		// when leaving both; moving between the two keeps it, for example schedule to changes.
		if((id == R.id.nav_changes || id == R.id.nav_lesson_schedule) && navId != R.id.nav_changes && navId != R.id.nav_lesson_schedule && getSupportActionBar() != null) {
			customTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, ic_arrow, null);
		}
		if((navId == R.id.nav_changes || navId == R.id.nav_lesson_schedule) && (id != R.id.nav_changes && id != R.id.nav_lesson_schedule)) {
			customTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		// Each action is shown only for its screen; housing is always hidden, since only the bell
		// button shows it.
		if(menu != null && id == R.id.nav_lesson_schedule) menu.findItem(R.id.action_search).setVisible(true);
		else if(menu != null) menu.findItem(R.id.action_search).setVisible(false);
		if(menu != null && id == R.id.nav_notification) menu.findItem(R.id.action_clear).setVisible(true);
		else if(menu != null) menu.findItem(R.id.action_clear).setVisible(false);
		if(menu != null && id == R.id.nav_educ) menu.findItem(R.id.action_add).setVisible(true);
		else if(menu != null) menu.findItem(R.id.action_add).setVisible(false);

		if(menu != null) menu.findItem(R.id.action_housing).setVisible(false);


		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment fragment = null;
		// Set before the branches, so an unknown id is still recorded as the current screen.
		navId = id;

		if(id == R.id.nav_news) {
			// Admin, teacher and staff get the arrow because onClick opens the announcement dialog
			// for them on this screen.
			if(user_role == AUTH_TYPE_ADMIN || user_role == AUTH_TYPE_TEACHER || user_role == AUTH_TYPE_STAFF) {
				fragment = new NewsFragment();
				customTitle.setVisibility(View.VISIBLE);
				customTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, ic_arrow, null);
				customTitle.setText("Новости");
			} else {
				fragment = new NewsFragment();
				customTitle.setVisibility(View.VISIBLE);
				customTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				customTitle.setText("Новости");
			}

		} else if(id == R.id.nav_account) {
			// Students get their own profile; every other role, parents included, gets the
			// children list.
			if(user_role == AUTH_TYPE_STUDENT) {
				fragment = new StudentFragment();
			} else {
				fragment = new ChildsFragment();
			}
			customTitle.setVisibility(View.VISIBLE);
			customTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			customTitle.setText((user_role == AUTH_TYPE_STUDENT) ? "Мой профиль" : "Мои дети");
		} else if(id == R.id.nav_childs) {
			fragment = new StudentsFragment();
			customTitle.setVisibility(View.VISIBLE);
			customTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			customTitle.setText("Мои классы");
		} else if(id == R.id.nav_food) {
			// Students see their own meals; other roles reaching this item see the teacher view.
			if(user_role == AUTH_TYPE_STUDENT) {
				fragment = new FoodStudentFragment();
			} else {
				fragment = new FoodTeacherFragment();
			}
			customTitle.setVisibility(View.VISIBLE);
			customTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			customTitle.setText("Питание");
		} else if(id == R.id.nav_documents) {
			fragment = new FormsFragment();
			customTitle.setVisibility(View.VISIBLE);
			customTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			customTitle.setText("Сервисы");
		} else if(id == R.id.nav_shop) {
			fragment = new ShopFragment();
			customTitle.setVisibility(View.VISIBLE);
			customTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			customTitle.setText("Магазин");
		} else if(id == R.id.nav_educ) {
			fragment = new EducServicesFragment();
			customTitle.setVisibility(View.VISIBLE);
			customTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			customTitle.setText("Мои курсы");
		} else if(id == R.id.nav_notification) {
			fragment = new NotificationFragment();
			customTitle.setVisibility(View.VISIBLE);
			customTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			customTitle.setText(R.string.nav_notification);
		} else if(id == R.id.nav_changes) {
			fragment = new ChangesFragment();
			customTitle.setVisibility(View.VISIBLE);
			customTitle.setText("Мои изменения");
		} else if(id == R.id.nav_lesson_schedule) {

			customTitle.setVisibility(View.VISIBLE);
			String[] weekday = new String[]{"Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота"};
			// Sunday (day 0) falls back to Monday
			int day = new Date().getDay();
			// getDay counts from 0 for Sunday, so day - 1 indexes the array: Monday 1 gives 0 and
			// Saturday 6 gives 5.
			customTitle.setText(weekday[Math.max(day - 1, 0)]);

			fragment = new ScheduleFragment();
		}

		// an unknown id only commits the empty transaction
		if(fragment != null) transaction.replace(R.id.nav_body, fragment);
		// The transaction is committed even when nothing was replaced.
		transaction.commit();

	}

}

/**
 * Lets other classes change the title; it returns the view from the most recent onCreate.
 */
public static TextView getCustomTitle() {
	return customTitle;
}

}
