package com.quaralia.frame.common.bean;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads XML elements into beans: one bean for each element, each public String field set from the
 * child element of the same name (case ignored).
 */
public class XmlBeanParser {

    /**
     * A run of elements, one bean each; an element whose children hold elements (such as
     * groups around group) is a list of them, and an empty one gives none.
     */
    public static <T> List<T> parseList(String xml, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        try {
            collect(DocumentHelper.parseText("<list>" + xml + "</list>").getRootElement(), cls, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private static <T> void collect(Element parent, Class<T> cls, List<T> list) throws Exception {
        for (Object o : parent.elements()) {
            Element item = (Element) o;
            boolean container = false;
            for (Object c : item.elements()) {
                container |= !((Element) c).elements().isEmpty();
            }
            if (container) {
                collect(item, cls, list);
            } else if (!item.elements().isEmpty()) {
                list.add(bean(item, cls));
            }
        }
    }

    /** A document: one bean for each child of its root. */
    public static <T> List<T> parse(String xml, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        try {
            Document doc = DocumentHelper.parseText(xml);
            for (Object o : doc.getRootElement().elements()) {
                Element item = (Element) o;
                list.add(bean(item, cls));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private static <T> T bean(Element item, Class<T> cls) throws Exception {
        T bean = cls.getDeclaredConstructor().newInstance();
        for (Object c : item.elements()) {
            Element child = (Element) c;
            for (Field f : cls.getFields()) {
                if (f.getType() == String.class && f.getName().equalsIgnoreCase(child.getName())) {
                    f.set(bean, child.getTextTrim());
                }
            }
        }
        return bean;
    }
}
