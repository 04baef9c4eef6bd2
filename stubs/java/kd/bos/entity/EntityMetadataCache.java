/*
 * Host stand-in (not the report platform's code): reads an entity's metadata from
 * /metadata/<entity>.xml on the class path: one <property name type caption> element a property,
 * type amount, basedata (with baseentity), combo (with <item value caption> children), date, flex
 * or text.
 */
package kd.bos.entity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) {
        List<IDataEntityProperty> properties = new ArrayList<>();
        NodeList nodes = readXml("/metadata/" + entityName + ".xml").getElementsByTagName("property");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            String name = e.getAttribute("name");
            String caption = e.getAttribute("caption");
            switch (e.getAttribute("type")) {
                case "amount":
                    properties.add(new AmountProp(name, caption));
                    break;
                case "basedata":
                    properties.add(new BasedataProp(name, caption, e.getAttribute("baseentity")));
                    break;
                case "combo":
                    properties.add(new ComboProp(name, caption, comboItems(e)));
                    break;
                case "date":
                    properties.add(new DateProp(name, caption));
                    break;
                case "flex":
                    properties.add(new FlexProp(name, caption));
                    break;
                default:
                    properties.add(new FieldProp(name, caption));
            }
        }
        return new MainEntityType(properties);
    }

    /** The <item value caption> children of an element, as value to label. */
    public static Map<String, String> comboItems(Element element) {
        Map<String, String> items = new LinkedHashMap<>();
        NodeList nodes = element.getElementsByTagName("item");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element item = (Element) nodes.item(i);
            items.put(item.getAttribute("value"), item.getAttribute("caption"));
        }
        return items;
    }

    /** The root element of an XML resource on the class path. */
    public static Element readXml(String resource) {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("no " + resource);
            }
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException(resource + ": " + e.getMessage(), e);
        }
    }
}
