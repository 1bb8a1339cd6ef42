/*
 * Turns a device's copy-capability XML, read through SAX callbacks, into a CopyCapability object
 * that callers get from the capability getter. startElement and endElement pick a handler by the
 * element's local name. Defaults on element tags and the schema-style simpleType restrictions fill
 * the capability object for each setting. ValidationGroup, Validation, Logic and Property elements
 * build a list of Logic rules, and Enumeration elements add paper-size scales. Text between tags
 * arrives through characters and is routed by which of these sections is open. At endDocument the
 * rules become a CopyValidationGroup on the capability, and the layout-with-orientation list is
 * built last because it reads those validations.
 */
package app.copy.parser;

import com.obvovan.sdk.remotecopy.capability.CopyCapability;
import com.obvovan.sdk.remotecopy.capability.CopyColorModeCapability;
import com.obvovan.sdk.remotecopy.capability.CopyDensityCapability;
import com.obvovan.sdk.remotecopy.capability.CopyEnlargeReduce;
import com.obvovan.sdk.remotecopy.capability.CopyEnlargeReduceCapability;
import com.obvovan.sdk.remotecopy.capability.CopyFitToPageCapability;
import com.obvovan.sdk.remotecopy.capability.CopyLayoutCapability;
import com.obvovan.sdk.remotecopy.capability.CopyLayoutExCapability;
import com.obvovan.sdk.remotecopy.capability.CopyLayoutOrientationCapability;
import com.obvovan.sdk.remotecopy.capability.CopyNumCopiesCapability;
import com.obvovan.sdk.remotecopy.capability.CopyPaperSizeCapability;
import com.obvovan.sdk.remotecopy.capability.CopyPaperSizeScaleCapability;
import com.obvovan.sdk.remotecopy.capability.CopyPaperTypeCapability;
import com.obvovan.sdk.remotecopy.capability.CopyQualityCapability;
import com.obvovan.sdk.remotecopy.capability.CopyRatioCapability;
import com.obvovan.sdk.remotecopy.capability.CopyRemoveBackgroundColorCapability;
import com.obvovan.sdk.remotecopy.capability.CopyRemoveBackgroundMonoCapability;
import com.obvovan.sdk.remotecopy.capability.CopyValueRange;
import com.obvovan.sdk.remotecopy.enumerate.CopyColorMode;
import com.obvovan.sdk.remotecopy.enumerate.CopyDensity;
import com.obvovan.sdk.remotecopy.enumerate.CopyEnlargeReduceType;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayout;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayoutEx;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayoutOrientation;
import com.obvovan.sdk.remotecopy.enumerate.CopyPaperSize;
import com.obvovan.sdk.remotecopy.enumerate.CopyPaperSizeScale;
import com.obvovan.sdk.remotecopy.enumerate.CopyPaperType;
import com.obvovan.sdk.remotecopy.enumerate.CopyQuality;
import com.obvovan.sdk.remotecopy.enumerate.CopyRemoveBackgroundColor;
import com.obvovan.sdk.remotecopy.enumerate.CopyRemoveBackgroundMono;
import com.obvovan.sdk.remotecopy.validation.CopyLayoutAndEnlargeReduceValidation;
import com.obvovan.sdk.remotecopy.xml.Logic;
import com.obvovan.sdk.remotecopy.validation.CopyLayoutAndLayoutOrientationValidation;
import com.obvovan.sdk.remotecopy.validation.CopyLayoutAndNumCopiesValidation;
import com.obvovan.sdk.remotecopy.validation.CopyLayoutAndPaperSizeValidation;
import com.obvovan.sdk.remotecopy.validation.CopyValidationGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse state lives in fields shared by all callbacks, so an instance handles one parse at a time.
 * The capability is created only in the constructor, so a second document parsed with the same
 * instance adds onto the first result rather than starting fresh.
 */
public class CopyCapabilityParser extends DefaultHandler {

    /**
     * The parse result. It is filled as elements stream in and completed by applyValidations at
     * endDocument, so it is only whole after the parser has finished the document.
     */
    @Getter
    public CopyCapability capability;
    /**
     * Collects the validation objects built from the rules. It is attached to the capability and
     * replaced with an empty group once the rules are applied.
     */
    private CopyValidationGroup validationGroup;
    /**
     * String values of the simpleType being read, filled when the restriction base is "xs:string".
     * beginSimpleType replaces it for each new simpleType.
     */
    private ArrayList<String> values;
    /**
     * Integer values of the simpleType being read. These include minInclusive and maxInclusive
     * bounds, in document order.
     */
    private ArrayList<Integer> intValues;
    /**
     * Receives each text chunk that arrives while neither an Enumeration nor a ValidationGroup
     * section is active.
     */
    private ArrayList<String> textValues;
    /**
     * First attribute value of the latest simpleType tag. applySimpleType uses it to choose which
     * capability receives the collected values.
     */
    private String simpleTypeName;
    /**
     * Set from the first attribute of a ValidationGroup tag and never cleared afterward. While it
     * is non-empty, Value text outside an Enumeration goes into propertyValues.
     */
    private String validationGroupName;
    /**
     * Finished Logic rules, one per Validation element. They are turned into validation objects
     * only at endDocument.
     */
    private List<Logic> validations;
    /**
     * Rule being built for the open Validation. It receives the operator from the Logic tag and,
     * when Logic ends, the properties read so far.
     */
    private Logic currentValidation;
    /**
     * Properties that have ended but are not yet attached to a rule. Ending a Logic element moves
     * them into currentValidation.
     */
    private List<Logic.Property> properties;
    /**
     * Property being read. Its name and operator come from the tag attributes and its values come
     * from Value text.
     */
    private Logic.Property currentProperty;
    /**
     * Value texts seen since the last Property ended. They are copied into currentProperty when
     * that Property ends.
     */
    private ArrayList<String> propertyValues;
    /**
     * Base type from the latest restriction tag. Only the exact text "xs:string" keeps enumeration
     * values as strings; any other base makes them parsed as integers.
     */
    private String restrictionBase;
    /**
     * Local name of the most recently started element. It is not cleared at end tags, so text is
     * routed by the last element opened.
     */
    private String currentElementName;
    /**
     * Name read from an open Enumeration tag. While it is non-empty, Target and Value text fills
     * valueMap. It is cleared when the Enumeration ends.
     */
    private String enumerationName;
    /**
     * Text of the last Target element. It becomes the key for the next Value text inside an
     * Enumeration.
     */
    private String targetName;
    /**
     * Target-to-Value pairs read inside the current Enumeration. A repeated Target overwrites the
     * earlier value, and the map is replaced when the Enumeration ends.
     */
    private Map<String, String> valueMap;

    public CopyCapabilityParser() {
        super();

        // Every field starts as an empty object or string, so the handlers can call length, size
        // or add on them without null checks.
        this.capability = new CopyCapability();
        this.validationGroup = new CopyValidationGroup();
        this.values = new ArrayList<>();
        this.intValues = new ArrayList<>();
        this.textValues = new ArrayList<>();
        this.simpleTypeName = "";
        this.validationGroupName = "";
        this.validations = new ArrayList<>();
        this.currentValidation = new Logic();
        this.properties = new ArrayList<>();
        this.currentProperty = new Logic.Property();
        this.propertyValues = new ArrayList<>();
        this.restrictionBase = "";
        this.currentElementName = "";
        this.enumerationName = "";
        this.targetName = "";
        this.valueMap = new HashMap<>();
    }

    /**
     * Fills layoutExCapability with every combined layout-and-orientation value the device offers,
     * plus the combined default. Without an orientation capability, each layout is paired with
     * Portrait and the results are not filtered. With one, every layout is crossed with every
     * orientation and pairs that come out UnKnown are dropped. For example, two layouts and two
     * orientations give at most four entries. It must run after capability.validationGroup is set,
     * because it reads the orientation rule from there.
     */
    private void buildLayoutEx() {
        // No layout capability means no layout list to combine, so layoutExCapability is left
        // unset.
        if (capability.layoutCapability == null) {
            return;
        }
        capability.layoutExCapability = new CopyLayoutExCapability();
        if (capability.layoutOrientationCapability == null) {
            for (CopyLayout layout : capability.layoutCapability.layouts) {
                CopyLayoutEx layoutEx = CopyLayoutEx.fromLayoutAndOrientation(layout, CopyLayoutOrientation.Portrait);
                capability.layoutExCapability.layoutExs.add(layoutEx);
            }
            capability.layoutExCapability.layoutEx = CopyLayoutEx.fromLayoutAndOrientation(capability.layoutCapability.layout, CopyLayoutOrientation.Portrait);
        } else {
            // The per-pair check is used only when a layout-orientation rule was read and marked
            // valid. Otherwise every non-UnKnown pair is accepted.
            boolean hasValidation = capability.validationGroup != null && capability.validationGroup.layoutOrientationValidation != null && capability.validationGroup.layoutOrientationValidation.isValid;
            for (CopyLayout layout : capability.layoutCapability.layouts) {
                for (CopyLayoutOrientation layoutOrientation : capability.layoutOrientationCapability.layoutOrientations) {
                    if (hasValidation) {
                        // Each pair is checked against the layout-orientation validation before it
                        // is added, so combinations the device rules out are left out of the list.
                        if (capability.validationGroup.layoutOrientationValidation.isValid(layout, layoutOrientation)) {
                            CopyLayoutEx layoutEx = CopyLayoutEx.fromLayoutAndOrientation(layout, layoutOrientation);
                            if (CopyLayoutEx.UnKnown != layoutEx) {
                                capability.layoutExCapability.layoutExs.add(layoutEx);
                            }
                        }
                    } else {
                        CopyLayoutEx layoutEx = CopyLayoutEx.fromLayoutAndOrientation(layout, layoutOrientation);
                        if (CopyLayoutEx.UnKnown != layoutEx) {
                            capability.layoutExCapability.layoutExs.add(layoutEx);
                        }
                    }
                }
            }
            // The combined default comes from the two separate defaults read from the element
            // tags.
            capability.layoutExCapability.layoutEx = CopyLayoutEx.fromLayoutAndOrientation(capability.layoutCapability.layout, capability.layoutOrientationCapability.layoutOrientation);
        }
    }

    /**
     * Runs when an Enumeration element ends. It turns enumerationName into a paper-size scale and
     * appends it, creating the enlarge-reduce and scale capabilities first if no earlier tag did.
     * Clearing enumerationName here ends the Enumeration routing in appendText, and valueMap is
     * replaced so pairs do not carry over into the next Enumeration.
     */
    private void addPaperSizeScaleEnumeration() {
        CopyPaperSizeScale paperSizeScale = CopyPaperSizeScale.fromName(enumerationName);
        if (capability.enlargeReduceCapability == null) {
            capability.enlargeReduceCapability = new CopyEnlargeReduceCapability();
        }
        if (capability.enlargeReduceCapability.paperSizeScaleCapability == null) {
            capability.enlargeReduceCapability.paperSizeScaleCapability = new CopyPaperSizeScaleCapability();
        }
        capability.enlargeReduceCapability.paperSizeScaleCapability.paperSizeScales.add(paperSizeScale);
        valueMap = new HashMap<>();
        enumerationName = "";
    }

    /**
     * Runs when a Logic element ends. Properties that ended before this point belong to the
     * current rule. The list is replaced rather than cleared, so the rule keeps its own entries.
     */
    private void attachPropertiesToLogic() {
        currentValidation.properties.addAll(properties);
        properties = new ArrayList<>();
    }

    /**
     * Runs when a Property element ends. It moves the collected Value texts into the property and
     * stores the property, then starts fresh objects so the next Property shares nothing with this
     * one. A Property with no Value text is still stored, with an empty value list.
     */
    private void endProperty() {
        if (propertyValues != null && propertyValues.size() > 0) {
            currentProperty.values.addAll(propertyValues);
        }
        properties.add(currentProperty);
        propertyValues = new ArrayList<>();
        currentProperty = new Logic.Property();
    }

    /**
     * Runs when a simpleType ends. It hands the values gathered since beginSimpleType to the
     * capability matching simpleTypeName. NumCopies and Ratio use the integer list and every other
     * known name uses the string list. A name that matches no branch, or a list that is empty,
     * leaves the capability untouched. Because the capability is created here if missing, the
     * default tag and the simpleType may appear in either order.
     */
    private void applySimpleType() {
        if ("ColorMode".equals(simpleTypeName) && values.size() > 0) {
            if (capability.colorModeCapability == null) {
                capability.colorModeCapability = new CopyColorModeCapability();
            }
            capability.colorModeCapability.setColorModes(values);
        } else if ("NumCopies".equals(simpleTypeName) && intValues.size() > 0) {
            if (capability.numCopiesCapability == null) {
                capability.numCopiesCapability = new CopyNumCopiesCapability();
            }
            // intValues holds the raw numbers in document order. For example, minInclusive 1 then
            // maxInclusive 99 hands [1, 99] to setCopiesRange.
            capability.numCopiesCapability.setCopiesRange(intValues);
        } else if ("Ratio".equals(simpleTypeName) && intValues.size() > 0) {
            if (capability.enlargeReduceCapability == null) {
                capability.enlargeReduceCapability = new CopyEnlargeReduceCapability();
            }
            if (capability.enlargeReduceCapability.ratioCapability == null) {
                capability.enlargeReduceCapability.ratioCapability = new CopyRatioCapability();
            }
            capability.enlargeReduceCapability.ratioCapability.setRatioRange(intValues);
        } else if ("PaperSize".equals(simpleTypeName) && values.size() > 0) {
            if (capability.paperSizeCapability == null) {
                capability.paperSizeCapability = new CopyPaperSizeCapability();
            }
            capability.paperSizeCapability.setPaperSizes(values);
        } else if ("Density".equals(simpleTypeName) && values.size() > 0) {
            if (capability.densityCapability == null) {
                capability.densityCapability = new CopyDensityCapability();
            }
            capability.densityCapability.setDensities(values);
        } else if ("CopyQuality".equals(simpleTypeName) && values.size() > 0) {
            if (capability.qualityCapability == null) {
                capability.qualityCapability = new CopyQualityCapability();
            }
            capability.qualityCapability.setQualities(values);
        } else if ("PaperType".equals(simpleTypeName) && values.size() > 0) {
            if (capability.paperTypeCapability == null) {
                capability.paperTypeCapability = new CopyPaperTypeCapability();
            }
            capability.paperTypeCapability.setPaperTypes(values);
        } else if ("RemoveBackgroundMono".equals(simpleTypeName) && values.size() > 0) {
            if (capability.removeBackgroundMonoCapability == null) {
                capability.removeBackgroundMonoCapability = new CopyRemoveBackgroundMonoCapability();
            }
            capability.removeBackgroundMonoCapability.setRemoveBackgroundMonos(values);
        } else if ("RemoveBackgroundColor".equals(simpleTypeName) && values.size() > 0) {
            if (capability.removeBackgroundColorCapability == null) {
                capability.removeBackgroundColorCapability = new CopyRemoveBackgroundColorCapability();
            }
            capability.removeBackgroundColorCapability.setRemoveBackgroundColors(values);
        } else if ("Layout".equals(simpleTypeName) && values.size() > 0) {
            if (capability.layoutCapability == null) {
                capability.layoutCapability = new CopyLayoutCapability();
            }
            capability.layoutCapability.setLayouts(values);
        } else if ("LayoutOrientation".equals(simpleTypeName) && values.size() > 0) {
            if (capability.layoutOrientationCapability == null) {
                capability.layoutOrientationCapability = new CopyLayoutOrientationCapability();
            }
            capability.layoutOrientationCapability.setLayoutOrientations(values);
        }
    }

    /**
     * Runs when a Validation element ends. It stores the finished rule and starts a new one, so
     * operators and properties from later Validation elements do not leak into it.
     */
    private void endValidation() {
        validations.add(currentValidation);
        currentValidation = new Logic();
    }

    /**
     * Runs once, at endDocument, when every capability and default is already known. It turns each
     * stored rule into a validation object. A rule counts only if it has a non-empty operator and
     * exactly two non-null properties. The first property is the left side and the second the
     * right, so swapping their order means no branch matches. Name pairs with no branch are
     * ignored. Each matching rule replaces any earlier rule of the same kind, so the last one in
     * the document wins.
     */
    private void applyValidations() {
        if (validations != null) {
            for (Logic item : validations) {
                if (item == null) {
                    continue;
                }
                String operator = item.operator;
                ArrayList<Logic.Property> properties = item.properties;
                if (operator == null || operator.length() == 0) {
                    continue;
                }
                if (properties == null || properties.size() != 2) {
                    continue;
                }
                Logic.Property left = properties.get(0);
                Logic.Property right = properties.get(1);
                if (left == null || right == null) {
                    continue;
                }
                String leftName = left.name;
                String leftOperator = left.operator;
                String rightName = right.name;
                String rightOperator = right.operator;
                // Layout against PaperSize counts only when both capabilities list at least one
                // value. Otherwise the rule is skipped and that validation stays unset.
                if ("Layout".equals(leftName) && "PaperSize".equals(rightName)) {
                    if (capability.layoutCapability == null || capability.layoutCapability.layouts.size() <= 0) {
                        continue;
                    }
                    if (capability.paperSizeCapability == null || capability.paperSizeCapability.paperSizes.size() <= 0) {
                        continue;
                    }
                    validationGroup.layoutPaperSizeValidation = new CopyLayoutAndPaperSizeValidation();
                    validationGroup.layoutPaperSizeValidation.isValid = true;
                    // The "enable" operator keeps every layout except UnKnown and the default. For
                    // example, layouts {L1, L2, L3} with default L1 give [L2, L3].
                    if ("enable".equals(leftOperator)) {
                        validationGroup.layoutPaperSizeValidation.layouts = new ArrayList<>();
                        CopyLayout currentLayout = capability.layoutCapability.layout;
                        for (CopyLayout layout : capability.layoutCapability.layouts) {
                            if (layout != CopyLayout.UnKnown && layout != currentLayout) {
                                validationGroup.layoutPaperSizeValidation.layouts.add(layout);
                            }
                        }
                    }
                    // The "equal" operator lists the right property's Value texts as paper sizes.
                    // Names that map to UnKnown are dropped, and no values gives an empty list.
                    if ("equal".equals(rightOperator)) {
                        validationGroup.layoutPaperSizeValidation.paperSizes = new ArrayList<>();
                        if (right.values != null && right.values.size() > 0) {
                            for (String paperSizeName : right.values) {
                                CopyPaperSize paperSize = CopyPaperSize.fromName(paperSizeName);
                                if (CopyPaperSize.UnKnown == paperSize) {
                                    continue;
                                }
                                validationGroup.layoutPaperSizeValidation.paperSizes.add(paperSize);
                            }
                        }
                    }
                    continue;
                }
                if ("Layout".equals(leftName) && "EnlargeReduce".equals(rightName)) {
                    if (capability.layoutCapability == null || capability.layoutCapability.layouts.size() <= 0) {
                        continue;
                    }
                    // The rule needs at least one way to enlarge or reduce: ratio, fit-to-page or
                    // paper-size scale.
                    if (capability.enlargeReduceCapability == null
                            || (capability.enlargeReduceCapability.ratioCapability == null
                            && capability.enlargeReduceCapability.fitToPageCapability == null
                            && capability.enlargeReduceCapability.paperSizeScaleCapability == null)) {
                        continue;
                    }
                    validationGroup.layoutEnlargeReduceValidation = new CopyLayoutAndEnlargeReduceValidation();
                    validationGroup.layoutEnlargeReduceValidation.isValid = true;
                    if ("enable".equals(leftOperator)) {
                        validationGroup.layoutEnlargeReduceValidation.layouts = new ArrayList<>();
                        CopyLayout currentLayout = capability.layoutCapability.layout;
                        for (CopyLayout layout : capability.layoutCapability.layouts) {
                            if (layout != CopyLayout.UnKnown && layout != currentLayout) {
                                validationGroup.layoutEnlargeReduceValidation.layouts.add(layout);
                            }
                        }
                    }
                    // The "enable" operator lists every enlarge-reduce type except UnKnown and the
                    // current one. It also pins the ratio range to the current ratio, so a ratio
                    // of 100 gives minimum 100 and maximum 100.
                    if ("enable".equals(rightOperator)) {
                        CopyEnlargeReduce enlargeReduce = capability.enlargeReduceCapability.enlargeReduce;
                        validationGroup.layoutEnlargeReduceValidation.enlargeReduceTypes = new ArrayList<>();
                        for (CopyEnlargeReduceType type : CopyEnlargeReduceType.values()) {
                            if (type != CopyEnlargeReduceType.UnKnown && type != enlargeReduce.enlargeReduceType) {
                                validationGroup.layoutEnlargeReduceValidation.enlargeReduceTypes.add(type);
                            }
                        }
                        validationGroup.layoutEnlargeReduceValidation.ratioRange = new CopyValueRange();
                        validationGroup.layoutEnlargeReduceValidation.ratioRange.minValue = enlargeReduce.ratio;
                        validationGroup.layoutEnlargeReduceValidation.ratioRange.maxValue = enlargeReduce.ratio;
                    }
                    continue;
                }
                // The left side is NumCopies and the right side is Layout. The copies capability
                // only has to exist, while the layout capability needs at least one layout.
                if ("NumCopies".equals(leftName) && "Layout".equals(rightName)) {
                    if (capability.numCopiesCapability == null) {
                        continue;
                    }
                    if (capability.layoutCapability == null || capability.layoutCapability.layouts.size() <= 0) {
                        continue;
                    }
                    validationGroup.layoutCopiesValidation = new CopyLayoutAndNumCopiesValidation();
                    validationGroup.layoutCopiesValidation.isValid = true;
                    if ("enable".equals(leftOperator)) {
                        validationGroup.layoutCopiesValidation.range = new CopyValueRange();
                        // The range starts one above the device's minimum copies. For example, a
                        // copies range of 1 to 99 becomes 2 to 99.
                        validationGroup.layoutCopiesValidation.range.minValue = capability.numCopiesCapability.copiesRange.minValue + 1;
                        validationGroup.layoutCopiesValidation.range.maxValue = capability.numCopiesCapability.copiesRange.maxValue;
                    }
                    // The "equal" operator lists the layouts named in the right property's Value
                    // texts, skipping any name that maps to UnKnown.
                    if ("equal".equals(rightOperator)) {
                        validationGroup.layoutCopiesValidation.layouts = new ArrayList<>();
                        if (right.values != null && right.values.size() > 0) {
                            for (String layoutName : right.values) {
                                CopyLayout layout = CopyLayout.fromName(layoutName);
                                if (CopyLayout.UnKnown == layout) {
                                    continue;
                                }
                                validationGroup.layoutCopiesValidation.layouts.add(layout);
                            }
                        }
                    }
                    continue;
                }
                if ("LayoutOrientation".equals(leftName) && "Layout".equals(rightName)) {
                    if (capability.layoutOrientationCapability == null || capability.layoutOrientationCapability.layoutOrientations.size() <= 0) {
                        continue;
                    }
                    if (capability.layoutCapability == null || capability.layoutCapability.layouts.size() <= 0) {
                        continue;
                    }
                    validationGroup.layoutOrientationValidation = new CopyLayoutAndLayoutOrientationValidation();
                    validationGroup.layoutOrientationValidation.isValid = true;
                    // The "enable" operator keeps every orientation except UnKnown and the
                    // default. For example, orientations {O1, O2} with default O1 give [O2].
                    if ("enable".equals(leftOperator)) {
                        CopyLayoutOrientation currentLayoutOrientation = capability.layoutOrientationCapability.layoutOrientation;
                        validationGroup.layoutOrientationValidation.orientations = new ArrayList<>();
                        for (CopyLayoutOrientation orientation : capability.layoutOrientationCapability.layoutOrientations) {
                            if (orientation != CopyLayoutOrientation.UnKnown && orientation != currentLayoutOrientation) {
                                validationGroup.layoutOrientationValidation.orientations.add(orientation);
                            }
                        }
                    }
                    // This rule's right side uses "not_equal" instead of "equal". The named
                    // layouts are still listed in the same way.
                    if ("not_equal".equals(rightOperator)) {
                        validationGroup.layoutOrientationValidation.layouts = new ArrayList<>();
                        if (right.values != null && right.values.size() > 0) {
                            for (String layoutName : right.values) {
                                CopyLayout layout = CopyLayout.fromName(layoutName);
                                if (CopyLayout.UnKnown == layout) {
                                    continue;
                                }
                                validationGroup.layoutOrientationValidation.layouts.add(layout);
                            }
                        }
                    }
                    continue;
                }
            }
            // The group and rule list are attached and reset even when no validation was read, so
            // layoutExCapability is built whenever a layout capability exists.
            capability.validationGroup = validationGroup;
            // Must follow the assignment above, because buildLayoutEx reads the layout-orientation
            // rule through capability.validationGroup.
            buildLayoutEx();
            validationGroup = new CopyValidationGroup();
            validations = new ArrayList<>();
        }
    }

    /**
     * Routes one text chunk by the open section. Inside an Enumeration, Target text sets the key
     * and Value text is stored under it. Inside a ValidationGroup, only Value text is kept, as a
     * property value. Elsewhere, all text goes to textValues. The Enumeration test comes first, so
     * Enumeration text stays in valueMap even after a ValidationGroup has been seen. A SAX parser
     * may split one text run across several calls, and each call here is stored as its own entry.
     */
    private void appendText(char[] ch, int start, int length) {
        if (enumerationName.length() > 0) {
            if ("Target".equals(currentElementName)) {
                targetName = String.valueOf(ch, start, length);
            } else if ("Value".equals(currentElementName)) {
                String value = String.valueOf(ch, start, length);
                valueMap.put(targetName, value);
            }
        } else if (validationGroupName.length() > 0) {
            if ("Value".equals(currentElementName)) {
                propertyValues.add(String.valueOf(ch, start, length));
            }
        } else {
            textValues.add(String.valueOf(ch, start, length));
        }
    }

    /**
     * Ends are handled in the order Property, then Logic, then Validation. That way each property
     * is attached to the rule whose Logic encloses it before the rule is stored.
     */
    private void handleEndElement(String uri, String localName, String qName) {
        if ("simpleType".equals(localName)) {
            applySimpleType();
        } else if ("ValidationGroup".equals(localName)) {
            // do nothing
        } else if ("Validation".equals(localName)) {
            endValidation();
        } else if ("Logic".equals(localName)) {
            attachPropertiesToLogic();
        } else if ("Enumeration".equals(localName)) {
            addPaperSizeScaleEnumeration();
        } else if ("Property".equals(localName)) {
            endProperty();
        }
    }

    /**
     * Two separate checks run for each start tag. The first picks a handler by element name. The
     * second handles the version attribute and the paper-size-scale Combination, which the first
     * check does not cover.
     */
    private void handleStartElement(String uri, String localName, String qName, Attributes attributes) {
        if ("element".equals(localName)) {
            readDefaultAttributes(attributes);
        } else if ("simpleType".equals(localName)) {
            beginSimpleType(attributes);
        } else if ("restriction".equals(localName)) {
            // The base type is taken from the first attribute. It must be read before the
            // enumeration tags that follow, because readEnumerationValues decides between string
            // and integer by it. With no attributes, SAX returns null, so values are then parsed
            // as integers.
            restrictionBase = attributes.getValue(0);
        } else if ("complexType".equals(localName)) {
            // do nothing
        } else if ("enumeration".equals(localName) || "minInclusive".equals(localName) || "maxInclusive".equals(localName)) {
            // Bounds and listed values both end up in the same lists, so a numeric type's range is
            // carried as its minimum and maximum in document order.
            readEnumerationValues(attributes);
        } else if ("Property".equals(localName)) {
            readPropertyAttributes(attributes);
        } else if ("ValidationGroup".equals(localName)) {
            validationGroupName = attributes.getValue(0);
        } else if ("Validation".equals(localName)) {
            // do nothing
        } else if ("Logic".equals(localName)) {
            readLogicOperator(attributes);
        } else if ("Enumeration".equals(localName)) {
            enumerationName = attributes.getValue(0);
        }
        // The version is taken only from an "attribute" tag whose first attribute value is
        // "version". Its value comes from the attribute whose qualified name is "fixed".
        if ("attribute".equals(localName) && "version".equals(attributes.getValue(0))) {
            for (int i = 0; i < attributes.getLength(); i++) {
                if (attributes.getQName(i).equals("fixed")) {
                    capability.version = attributes.getValue(i);
                }
            }
        } else if ("Combination".equals(localName) && "PaperSizeScale".equals(attributes.getValue(0))) {
            if (capability.enlargeReduceCapability == null) {
                capability.enlargeReduceCapability = new CopyEnlargeReduceCapability();
            }
            if (capability.enlargeReduceCapability.paperSizeScaleCapability == null) {
                capability.enlargeReduceCapability.paperSizeScaleCapability = new CopyPaperSizeScaleCapability();
            }
            // The scan starts at index 1 because index 0 holds the name that was matched above.
            // The same applies in readDefaultAttributes.
            for (int i = 1; i < attributes.getLength(); i++) {
                if ("default".equals(attributes.getQName(i))) {
                    capability.enlargeReduceCapability.paperSizeScaleCapability.paperSizeScale = CopyPaperSizeScale.fromName(attributes.getValue(i));
                }
            }
        }
    }

    /**
     * Copies the operator attribute of a Logic tag onto the rule being built. A Logic tag without
     * it leaves the operator null or empty, and applyValidations then skips that rule.
     */
    private void readLogicOperator(Attributes attrs) {
        if (attrs != null && attrs.getLength() > 0) {
            for (int i = 0; i < attrs.getLength(); i++) {
                String localName = attrs.getLocalName(i);
                if ("operator".equals(localName)) {
                    currentValidation.operator = attrs.getValue(i);
                }
            }
        }
    }

    /**
     * Handles an element tag whose first attribute value names a setting. It creates that
     * setting's capability if needed and sets the default from the "default" attribute, converting
     * the text with the matching enum's fromName or with a number or boolean parse. A name with no
     * branch is ignored. A non-numeric default for NumCopies or Ratio makes Integer.parseInt throw
     * NumberFormatException, which stops the parse.
     */
    private void readDefaultAttributes(Attributes attributes) {
        // reads "default"
        if ("ColorMode".equals(attributes.getValue(0))) {
            if (capability.colorModeCapability == null) {
                capability.colorModeCapability = new CopyColorModeCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {
                if ("default".equals(attributes.getQName(i))) {
                    capability.colorModeCapability.colorMode = CopyColorMode.fromName(attributes.getValue(i));
                }
            }
        } else if ("NumCopies".equals(attributes.getValue(0))) {
            if (capability.numCopiesCapability == null) {
                capability.numCopiesCapability = new CopyNumCopiesCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {
                if ("default".equals(attributes.getQName(i))) {
                    capability.numCopiesCapability.copies = Integer.parseInt(attributes.getValue(i));
                }
            }
        } else if ("CopyQuality".equals(attributes.getValue(0))) {
            if (capability.qualityCapability == null) {
                capability.qualityCapability = new CopyQualityCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {
                if ("default".equals(attributes.getQName(i))) {
                    capability.qualityCapability.quality = CopyQuality.fromName(attributes.getValue(i));
                }
            }
        } else if ("PaperType".equals(attributes.getValue(0))) {
            if (capability.paperTypeCapability == null) {
                capability.paperTypeCapability = new CopyPaperTypeCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {
                if ("default".equals(attributes.getQName(i))) {
                    capability.paperTypeCapability.paperType = CopyPaperType.fromName(attributes.getValue(i));
                }
            }
        } else if ("PaperSize".equals(attributes.getValue(0))) {
            if (capability.paperSizeCapability == null) {
                capability.paperSizeCapability = new CopyPaperSizeCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {
                if ("default".equals(attributes.getQName(i))) {
                    capability.paperSizeCapability.paperSize = CopyPaperSize.fromName(attributes.getValue(i));
                }
            }
        } else if ("Density".equals(attributes.getValue(0))) {
            if (capability.densityCapability == null) {
                capability.densityCapability = new CopyDensityCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {
                if ("default".equals(attributes.getQName(i))) {
                    capability.densityCapability.density = CopyDensity.fromName(attributes.getValue(i));
                }
            }
        } else if ("Layout".equals(attributes.getValue(0))) {
            if (capability.layoutCapability == null) {
                capability.layoutCapability = new CopyLayoutCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {
                if ("default".equals(attributes.getQName(i))) {
                    capability.layoutCapability.layout = CopyLayout.fromName(attributes.getValue(i));
                }
            }
        } else if ("LayoutOrientation".equals(attributes.getValue(0))) {
            if (capability.layoutOrientationCapability == null) {
                capability.layoutOrientationCapability = new CopyLayoutOrientationCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {
                if ("default".equals(attributes.getQName(i))) {
                    capability.layoutOrientationCapability.layoutOrientation = CopyLayoutOrientation.fromName(attributes.getValue(i));
                }
            }
        } else if ("RemoveBackgroundMono".equals(attributes.getValue(0))) {
            if (capability.removeBackgroundMonoCapability == null) {
                capability.removeBackgroundMonoCapability = new CopyRemoveBackgroundMonoCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {
                if ("default".equals(attributes.getQName(i))) {
                    capability.removeBackgroundMonoCapability.removeBackgroundMono = CopyRemoveBackgroundMono.fromName(attributes.getValue(i));
                }
            }
        } else if ("RemoveBackgroundColor".equals(attributes.getValue(0))) {
            if (capability.removeBackgroundColorCapability == null) {
                capability.removeBackgroundColorCapability = new CopyRemoveBackgroundColorCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {
                if ("default".equals(attributes.getQName(i))) {
                    capability.removeBackgroundColorCapability.removeBackgroundColor = CopyRemoveBackgroundColor.fromName(attributes.getValue(i));
                }
            }
        } else if ("Ratio".equals(attributes.getValue(0))) {
            if (capability.enlargeReduceCapability == null) {
                capability.enlargeReduceCapability = new CopyEnlargeReduceCapability();
            }
            if (capability.enlargeReduceCapability.ratioCapability == null) {
                capability.enlargeReduceCapability.ratioCapability = new CopyRatioCapability();
            }
            for (int i = 1; i < attributes.getLength(); i++) {
                if ("default".equals(attributes.getQName(i))) {
                    capability.enlargeReduceCapability.ratioCapability.ratio = Integer.parseInt(attributes.getValue(i));
                }
            }
        } else if ("FitToPage".equals(attributes.getValue(0))) {
            if (capability.enlargeReduceCapability == null) {
                capability.enlargeReduceCapability = new CopyEnlargeReduceCapability();
            }
            if (capability.enlargeReduceCapability.fitToPageCapability == null) {
                capability.enlargeReduceCapability.fitToPageCapability = new CopyFitToPageCapability();
            }
            // setFitToPages runs even when the tag has no default attribute, so the fit-to-page
            // choices are filled from this tag alone.
            capability.enlargeReduceCapability.fitToPageCapability.setFitToPages();
            for (int i = 1; i < attributes.getLength(); i++) {
                if ("default".equals(attributes.getQName(i))) {
                    capability.enlargeReduceCapability.fitToPageCapability.fitToPage = Boolean.parseBoolean(attributes.getValue(i));
                }
            }
        }
    }

    /**
     * Reads the value attribute of an enumeration, minInclusive or maxInclusive tag into values or
     * intValues, depending on restrictionBase. A non-numeric value under a non-string base throws
     * NumberFormatException out of the parse.
     */
    private void readEnumerationValues(Attributes attrs) {
        for (int i = 0; i < attrs.getLength(); i++) {
            String localName = attrs.getLocalName(i);
            if ("value".equals(localName)) {
                if ("xs:string".equals(restrictionBase)) {
                    values.add(attrs.getValue(i));
                } else {
                    intValues.add(Integer.parseInt(attrs.getValue(i)));
                }
            }
        }
    }

    /**
     * Fills the name and operator of the Property being read. Attributes other than these two are
     * ignored.
     */
    private void readPropertyAttributes(Attributes attrs) {
        if (attrs.getLength() > 0) {
            for (int i = 0; i < attrs.getLength(); i++) {
                String localName = attrs.getLocalName(i);
                if ("name".equals(localName)) {
                    currentProperty.name = attrs.getValue(i);
                } else if ("operator".equals(localName)) {
                    currentProperty.operator = attrs.getValue(i);
                }
            }
        }
    }

    /**
     * Starts a new simpleType by taking its name from the first attribute and replacing both value
     * lists. A simpleType tag with no attributes keeps the previous name and lists, so its values
     * join the earlier type's.
     */
    private void beginSimpleType(Attributes attrs) {
        if (attrs != null && attrs.getLength() > 0) {
            simpleTypeName = attrs.getValue(0);
            values = new ArrayList<>();
            intValues = new ArrayList<>();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // All text, including whitespace between tags, goes through appendText. Only the active
        // section decides where it lands.
        appendText(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // Rules are applied only now, because they refer to capability defaults and lists that may
        // appear anywhere in the document.
        applyValidations();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        handleEndElement(uri, localName, qName);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Recorded before dispatch so that text following this tag is routed by its name.
        currentElementName = localName;
        handleStartElement(uri, localName, qName, attributes);
    }

}
