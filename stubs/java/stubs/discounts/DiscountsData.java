// Stand-in for the discounts API server: its data set, read from stubs/discounts-data.json.
// Every item has an id, a `deleted` flag and `changed` (the ISO instant of its last change); points live inside their company.
package stubs.discounts;

import java.util.ArrayList;
import java.util.List;

public class DiscountsData {
    public List<CardType> cardTypes = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<Company> companies = new ArrayList<>();
    public List<Discount> discounts = new ArrayList<>();

    public static class Item {
        public long id;
        public boolean deleted;
        public String changed;
    }

    public static class CardType extends Item { public String name, paySystemName; public long orderNumber; }

    /** color: the category icon's colour (#RRGGBB). */
    public static class Category extends Item { public Long parentId; public String name, color; }

    public static class Company extends Item {
        public String name, description;
        public Contacts contacts;
        public List<Point> points = new ArrayList<>();
    }

    public static class Point extends Item {
        public String address, workSchedule;
        public FullAddress fullAddress;
        public double latitude, longitude;
        public Contacts contacts;
    }

    public static class Contacts { public Long typeId; public List<String> phones, emails, sites, faxes; }

    public static class FullAddress { public Long mapRegionId; public String country, region, settlement, street, number, postCode; }

    /** startDate/endDate in the app's format yyyy-MM-dd'T'HH:mm:ssZ. */
    public static class Discount extends Item {
        public long companyId, categoryId, programId;
        public Long companyPointId;
        public String caption, discount, announcement, conditions, instructions, validity, startDate, endDate;
        public boolean forWholeCompany;
        public List<CardDiscount> cardTypes = new ArrayList<>();
    }

    public static class CardDiscount { public long cardTypeId; public double minDiscount, maxDiscount; }

    public static <T extends Item> T byId(List<T> items, long id) {
        for (T t : items) if (t.id == id) return t;
        return null;
    }

    /** The company that holds the point. */
    public Company companyOf(Point p) {
        for (Company c : companies) if (c.points.contains(p)) return c;
        return null;
    }
}
