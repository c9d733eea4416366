/*
 * Supplies three fixed tab fragments to a view pager that saves and restores fragment state: My
 * Happy at position 0, Contacts at 1 and Favourites at 2. The fragments are created once, when the
 * adapter is built, and getItem returns the same instance for a position every time.
 */
package adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fragments.contact_fragments.ContactsFragmentTab;
import fragments.contact_fragments.FavouriteFragmentTab;
import fragments.contact_fragments.MyHappyFragmentTab;

import java.util.ArrayList;
import java.util.List;

public class ContactsPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * This field initializer runs before the constructor body, so getCount returns 3 from the
	 * start.
	 */
	private List<Fragment> mListFragments = addFragments();

	public ContactsPagerAdapter(FragmentManager fm) {
		super(fm);

	}

	/**
	 * Function for adding every content fragment from a specific tab
	 */
	private List<Fragment> addFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(0, new MyHappyFragmentTab());
		fragments.add(1, new ContactsFragmentTab());
		fragments.add(2, new FavouriteFragmentTab());

		return fragments;
	}

	@Override
	public Fragment getItem(int position) {

		return mListFragments.get(position);
	}

	@Override
	public int getCount() {
		return mListFragments.size();
	}

}
