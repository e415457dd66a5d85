/*
 * Holds one creative of a house offer as parsed from a strategy response, with getter aliases
 * (title, text, call to action, icon URL) over the same fields. getMainImageUrl chooses among the
 * items. toJson writes the creative back in the response's form so AdOffer.getResJson can pass it
 * on.
 */
package org.galvalor.stark.core.strategy.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One creative of a house offer: title, text, icon, call to action, AdChoices link and its items.
 */
public class NativeElement {
    /**
     * Compared exactly, and case-sensitively, with each item's type.
     */
    public static final String ITEM_TYPE_IMAGE = "image";

    private long id;
    private String label;
    private String desc;
    private String icon;
    private String cta;
    private String adChoice;
    /**
     * Final and returned as is by getItems, so items added through that list land here too.
     */
    private final List<Item> items = new ArrayList<>();

    /**
     * One piece of a creative; getMainImageUrl reads its content.
     */
    public static class Item {
        private String type;
        private long itemId;
        private String content;

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setItemId(long itemId) {
            this.itemId = itemId;
        }

        public long getItemId() {
            return itemId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public String getCta() {
        return cta;
    }

    public void setAdChoice(String adChoice) {
        this.adChoice = adChoice;
    }

    public String getAdChoice() {
        return adChoice;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public List<Item> getItems() {
        return items;
    }

    public String getTitle() {
        return label;
    }

    public String getText() {
        return desc;
    }

    public String getCallToAction() {
        return cta;
    }

    public String getIconUrl() {
        return icon;
    }

    /** The content of the first image item, else of the first item; null without items. */
    public String getMainImageUrl() {
        // Example: items [text "a", image "u"] give "u"; a lone [text "a"] gives "a".
        for (Item item : items) {
            if (ITEM_TYPE_IMAGE.equals(item.getType())) {
                return item.getContent();
            }
        }
        return items.isEmpty() ? null : items.get(0).getContent();
    }

    /** This creative in the strategy response's form, read back by AdResponseParser. */
    JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        // Keys must stay as written for the reader to find them; org.json's put with a null value
        // removes the key, so unset strings are left out.
        object.put("id", id);
        object.put("label", label);
        object.put("desc", desc);
        object.put("icon", icon);
        object.put("cta", cta);
        object.put("adchoice", adChoice);
        JSONArray array = new JSONArray();
        for (Item item : items) {
            // Items keep their list order, each written as an object with the three keys named
            // here.
            array.put(new JSONObject().put("type", item.type).put("itmeId", item.itemId).put("content", item.content));
        }
        // Always written, as an empty array when there are no items.
        object.put("items", array);
        return object;
    }
}
