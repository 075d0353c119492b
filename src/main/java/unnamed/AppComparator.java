/*
 * Orders AppInfo entries for an app list. The id fixed at construction picks the key (name, date
 * or size) and the direction. Ready-made instances are exposed as static constants, so a caller
 * can pass one instead of building a comparator.
 */
package unnamed;

import java.util.Comparator;

import app.detail.model.AppInfo;

public final class AppComparator implements Comparator {
    // Selects the sort key and direction
    public final int id;

    public AppComparator(int id) {
        this.id = id;
    }

    @Override
    public final int compare(Object first, Object second) {

        switch(id){
            // String.compareTo is case-sensitive, so "Zoom" sorts before "apple" because uppercase
            // letters have lower code units.
            case 0:return ((AppInfo) first).appName.compareTo(((AppInfo) second).appName);

            // The operands are swapped to reverse the order instead of negating the result.
            case 1:
                return ((AppInfo) second).appName.compareTo(((AppInfo) first).appName);


        case 2:

                long leftDate = ((AppInfo) first).date;
                long rightDate = ((AppInfo) second).date;

                // The explicit three-way test avoids subtracting longs, whose difference could
                // overflow when narrowed to int; dates 5 and 9 give -1.
                return leftDate < rightDate ? -1 : leftDate == rightDate ? 0 : 1 ;
            case 3:
                long ownDate = ((AppInfo) first).date;
                long otherDate = ((AppInfo) second).date;
                // The operands are reversed, so own date 9 against other date 5 gives -1 and
                // larger dates come first.
                return   otherDate < ownDate ? -1 : otherDate == ownDate ? 0 : 1 ;

            case 4:
                long leftSize = ((AppInfo) first).size;
                long rightSize = ((AppInfo) second).size;


                return leftSize < rightSize ? -1 : leftSize == rightSize ? 0 : 1 ;
            case 5:
                long ownSize = ((AppInfo) first).size;
                long otherSize = ((AppInfo) second).size;
                return otherSize < ownSize ? -1 : otherSize == ownSize ? 0 : 1;
            case 6:
                // This orders exactly like case 0.
                return ((AppInfo) first).appName.compareTo(((AppInfo) second).appName);

            default:
                // Any other id throws a NullPointerException.
                throw null;
        }

    }

    public static final AppComparator sortByNameAsc = new AppComparator(0);

    public static final AppComparator sortByNameDesc = new AppComparator(1);


    public static final AppComparator sortByDateAsc = new AppComparator(2);

    public static final AppComparator sortByDateDesc = new AppComparator(3);

    public static final AppComparator sortBySizeAsc = new AppComparator(4);

    public static final AppComparator sortBySizeDesc = new AppComparator(5);

    /**
     * This gives the same ordering as sortByNameAsc, because id 6 repeats case 0's comparison.
     */
    public static final AppComparator sortByNameAscAlt = new AppComparator(6);

}
