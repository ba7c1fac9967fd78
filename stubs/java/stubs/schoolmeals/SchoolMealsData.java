// Stand-in for the school-meals API server: its data set, read from stubs/schoolmeals-data.json.
// Dated records give "day" (days from today, e.g. -2) and "time"; meals, menus and checkpoints repeat per ISO weekday (1 = Monday).
package stubs.schoolmeals;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson fills the public fields from the JSON data set, and resolveDates must then run before any
 * transient at or retAt field is read: it turns each news, operation, push and education record's
 * day offset and clock time into a date-time counted from the given date, and each operation's
 * retDay and retTime into retAt. user returns the first user whose login equals the one given, or
 * null.
 */
public class SchoolMealsData {
    public String bankName;
    public String depPhone;
    public int minPasswordLength;
    public int smsAttempts;
    public List<String> pushTopics = new ArrayList<>();
    public Fee fee;
    public Loyalty loyalty;
    public List<CardBin> cardBins = new ArrayList<>();
    public List<News> news = new ArrayList<>();
    public List<User> users = new ArrayList<>();

    public static class Fee { public double percent, min, maxAmount; }

    public static class Loyalty { public String text, textSms, textDescription, urlRules; }

    public static class CardBin { public String bin, length, cardType, bankName, authMethod; }

    public static class Dated {
        public int day;
        public String time = "00:00:00";
        public transient LocalDateTime at;
    }

    public static class News extends Dated { public int id; public String title, text; }

    public static class User {
        public long id;
        public String login, password, fio, phone, localPhone, account;
        public boolean loginChangeRequired;
        public double balance;
        public int loyaltyStatus;
        public String pushToken;
        public List<String> pushTopics = new ArrayList<>();
        public List<Integer> readNews = new ArrayList<>();
        public List<Child> children = new ArrayList<>();
        public List<Operation> operations = new ArrayList<>();
        public List<Push> pushes = new ArrayList<>();
        public List<SavedCard> savedCards = new ArrayList<>();
    }

    public static class Child {
        public long id;
        public boolean deleted, hasSud;
        public String fio, schoolName, cls, accountId, cardId;
        public List<Meal> meals = new ArrayList<>();
        public List<Meal> menu = new ArrayList<>();
        public List<Pass> checkpoints = new ArrayList<>();
        public List<Education> education = new ArrayList<>();
    }

    public static class Meal {
        public int weekday;
        public String time = "00:00:00", name, src;
        public double price;
        public Double comm;
        public List<String> composition = new ArrayList<>();
    }

    public static class Pass { public int weekday; public String time, direction; }

    public static class Education extends Dated {
        public int id, uslType, quantity;
        public double price;
        public String orgName, uslName, groupName, desc;
    }

    public static class Operation extends Dated {
        public int id;
        public String title, text, type;
        public double amount;
        public boolean isReturn;
        public Integer retDay;
        public String retTime;
        public transient LocalDateTime retAt;
    }

    public static class Push extends Dated {
        public int id;
        public Long learnerId;
        public String title, message, messageType;
    }

    public static class SavedCard { public int cardId; public String number; public int month, year; }

    /** Turns the "day"/"time" of every dated record into a date-time, counted from today. */
    void resolveDates(LocalDate today) {
        List<Dated> all = new ArrayList<>(news);
        for (User u : users) {
            all.addAll(u.operations);
            all.addAll(u.pushes);
            for (Child c : u.children) all.addAll(c.education);
            for (Operation o : u.operations)
                if (o.retDay != null) o.retAt = today.plusDays(o.retDay).atTime(LocalTime.parse(o.retTime));
        }
        for (Dated d : all) d.at = today.plusDays(d.day).atTime(LocalTime.parse(d.time));
    }

    public User user(String login) {
        for (User u : users) if (u.login.equals(login)) return u;
        return null;
    }
}
