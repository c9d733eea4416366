/*
 * Gives a list of country names a SectionIndexer for the fast scroller. The constructor scans the
 * names once in list order; each upper-cased first letter not seen before becomes a section,
 * stored with the index where it first appears, and the three indexer methods answer from those
 * two index-aligned lists.
 */
package adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a sorted list of country names, one section per first letter for the fast scroller.
 */
public class CountryListAdapterWithIndexer extends ArrayAdapter<String> implements SectionIndexer {

    private List<String> sections = new ArrayList<>();
    /** The list position of the first country of each section. */
    private List<Integer> sectionPositions = new ArrayList<>();

    public CountryListAdapterWithIndexer(Activity activity, List<String> countries) {
        super(activity, android.R.layout.simple_list_item_1, countries);
        for (int i = 0; i < countries.size(); i++) {
            String letter = countries.get(i).substring(0, 1).toUpperCase();
            if (!sections.contains(letter)) {
                sections.add(letter);
                sectionPositions.add(i);
            }
        }
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        if (sectionPositions.isEmpty()) {
            return 0;
        }
        // Out-of-range sections are clamped, so -1 gives the first section's start and 99 the last
        // one's.
        return sectionPositions.get(Math.max(0, Math.min(section, sectionPositions.size() - 1)));
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        // Steps on while the next section starts at or before position: with starts [0, 2],
        // position 1 gives section 0 and position 2 gives section 1.
        while (section + 1 < sectionPositions.size() && sectionPositions.get(section + 1) <= position) {
            section++;
        }
        return section;
    }
}
