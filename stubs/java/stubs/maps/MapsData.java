// Stand-in for the maps API server: its data set (stubs/maps-data.json), the records that MapsServer keeps and sends.
package stubs.maps;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MapsData {
    /** Kept by the server only, never sent. */
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) public @interface Local {}

    public String zone = "Europe/Moscow", country, region, settlement;
    public Long mapRegionId;
    public List<Rate> rates = new ArrayList<>();
    public List<Service> services = new ArrayList<>();
    public List<ServiceLink> serviceLinks = new ArrayList<>(); // made from Office.services
    public List<Atm> atms = new ArrayList<>();
    public List<Office> offices = new ArrayList<>();

    /** A record with its change stamp; deleted ones stay as tombstones for the diffs. */
    public static class Stamped { public Boolean deleted = false; @Local public long stamp = 1; }
    public static class Service extends Stamped { public Long id; public String name; public Integer groupId; }
    public static class ServiceLink extends Stamped { public Long serviceId, officeId; }
    public static class Rate { public String currencyFrom, currencyTo; public Integer unitsCount = 1; public Double rate; }
    public static class FullAddress { public Long id, mapRegionId; public String postCode, country, region, settlement, street, number; }
    public static class WorkTime { public Long id, office_id, day; public Integer groupId; public String workTime, lunchTime; }

    /** address and fullAddress are made from street, number and postCode. */
    public static class Point extends Stamped {
        public Long id;
        public String address, latitude, longitude;
        public FullAddress fullAddress;
        @Local public String street, number, postCode;
    }

    /** type "ATM" or "CIT" (terminal); alive and notes (banknote value -> amountType 0 none, 1 few, 2 many, 3 unknown) feed atm_status. */
    public static class Atm extends Point {
        public String type = "ATM", companyName, addressAddInfo, workScheduler;
        public Boolean cashIn = false;
        @Local public boolean alive = true;
        @Local public Map<String, Integer> notes = new HashMap<>();
    }

    /** workTime is made from schedule: group ("1" cashier, "2" clerk) -> lines "days work [lunch]", e.g. "1-5 09:00-18:00 13:00-14:00"; days not named are days off. */
    public static class Office extends Point {
        public String label, description, typeName;
        public Integer typeId = 1, timeShiftInHour = 0;
        public WorkTime[] workTime = new WorkTime[0];
        @Local public Map<String, List<String>> schedule = new HashMap<>();
        @Local public List<Long> services = new ArrayList<>();
        @Local public List<String> photos = new ArrayList<>();
        @Local public boolean exchange, techClosed;
    }

    void resolve() {
        for (Atm a : atms) resolve(a);
        for (Office o : offices) {
            resolve(o);
            link(o, o.stamp);
        }
    }

    /** Brings the office's service links in line with its services (none when deleted); links that change get the stamp. */
    void link(Office o, long stamp) {
        List<Long> missing = new ArrayList<>(o.services);
        for (ServiceLink l : serviceLinks) {
            if (!l.officeId.equals(o.id)) continue;
            boolean live = missing.remove(l.serviceId) && !o.deleted;
            if (l.deleted == live) {
                l.deleted = !live;
                l.stamp = stamp;
            }
        }
        for (Long s : missing) {
            ServiceLink l = new ServiceLink();
            l.serviceId = s;
            l.officeId = o.id;
            l.deleted = o.deleted;
            l.stamp = stamp;
            serviceLinks.add(l);
        }
    }

    void resolve(Stamped s) {
        if (!(s instanceof Point) || ((Point) s).street == null) return;
        Point p = (Point) s;
        p.address = "г. " + settlement + ", " + p.street + ", " + p.number;
        FullAddress f = p.fullAddress = new FullAddress();
        f.id = p.id;
        f.mapRegionId = mapRegionId;
        f.postCode = p.postCode;
        f.country = country;
        f.region = region;
        f.settlement = settlement;
        f.street = p.street;
        f.number = p.number;
        if (!(p instanceof Office)) return;
        Office o = (Office) p;
        List<WorkTime> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> g : new TreeMap<>(o.schedule).entrySet()) {
            for (long day = 1; day <= 7; day++) {
                WorkTime w = new WorkTime();
                w.groupId = Integer.valueOf(g.getKey());
                w.id = o.id * 100 + w.groupId * 10 + day;
                w.office_id = o.id;
                w.day = day;
                for (String line : g.getValue()) {
                    String[] part = line.split(" "), days = part[0].split("-");
                    if (day >= Long.parseLong(days[0]) && day <= Long.parseLong(days[days.length - 1])) {
                        w.workTime = part[1];
                        w.lunchTime = part.length > 2 ? part[2] : null;
                    }
                }
                list.add(w);
            }
        }
        o.workTime = list.toArray(new WorkTime[0]);
    }

    long maxStamp() {
        long max = 0;
        for (List<? extends Stamped> list : List.of(services, serviceLinks, atms, offices))
            for (Stamped s : list) max = Math.max(max, s.stamp);
        return max;
    }
}
