package unnamed;

import java.util.Comparator;

import app.detail.model.AppInfo;

/**
 * Ids 0 to 6 choose key and direction; descending variants swap the operands rather than negating
 * the result.
 */
public final class AppComparator<T> implements Comparator {
    // Selects the sort key and direction
    public final int id;

    public AppComparator(int id) {
        this.id = id;
    }

    @Override
    public final int compare(Object first, Object second) {

        switch(id){
            // String.compareTo orders by UTF-16 code unit, so it is case-sensitive: "Zoo" sorts
            // before "apple". A null appName throws NullPointerException.
            case 0:return ((AppInfo) first).appName.compareTo(((AppInfo) second).appName);

            case 1:
                String otherName = ((AppInfo) second).appName;
                return otherName.compareTo(((AppInfo) first).appName);


        case 2:

                long leftDate = ((AppInfo) first).date;
                long rightDate = ((AppInfo) second).date;

                // Explicit three-way comparison, since subtracting longs could overflow and flip
                // the sign for far-apart values.
                return leftDate < rightDate ? -1 : leftDate == rightDate ? 0 : 1 ;
            case 3:
                long ownDate = ((AppInfo) first).date;
                long otherDate = ((AppInfo) second).date;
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
                String leftName = ((AppInfo) first).appName;
                String rightName = ((AppInfo) second).appName;
                return  leftName.compareTo(rightName);

            default:
                throw null;
        }

    }

    /**
     * Instances hold only the id, so these shared constants can serve every sort.
     */
    public static final AppComparator sortByNameAsc = new AppComparator(0);

    public static final AppComparator sortByNameDesc = new AppComparator(1);


    public static final AppComparator sortByFirstAsc = new AppComparator(2);

    public static final AppComparator sortByFirstDesc = new AppComparator(3);

    public static final AppComparator sortBySecondAsc = new AppComparator(4);

    public static final AppComparator sortBySecondDesc = new AppComparator(5);

    public static final AppComparator sortByNameAscAlt = new AppComparator(6);

}
