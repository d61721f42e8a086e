package com.torneno.rules.dt;

import static org.junit.Assert.assertEquals;

import com.torneno.common.query.FilterOperator;
import com.torneno.rules.dt.DecisionTable.ConditionDefinition;
import com.torneno.rules.dt.DecisionTableImpl.PartialRuleImpl;
import com.torneno.type.AppianTypeLong;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

public class PartialRuleXmlTest {

  /** The alternatives are an any-element, so reading hands the adapter a DOM element. */
  @Test
  public void rowWithAlternativesReadsBackEqual() throws Exception {
    DecisionTableImpl dt = new DecisionTableImpl();
    dt.setName("discounts");
    ConditionDefinition age = dt.getConditions().add(dt.getInputs().add("age", AppianTypeLong.INTEGER));
    ConditionDefinition name = dt.getConditions().add(dt.getInputs().add("name", AppianTypeLong.STRING));
    PartialRuleImpl row = (PartialRuleImpl) dt.getPartialRules().add("young");
    row.setAlternative(age, FilterOperator.LESS_THAN, 18L);
    row.setAlternative(name, FilterOperator.EQUALS, "bob");

    JAXBContext ctx = JAXBContext.newInstance(PartialRuleImpl.class);
    StringWriter xml = new StringWriter();
    ctx.createMarshaller().marshal(new JAXBElement<PartialRuleImpl>(new QName("row"), PartialRuleImpl.class, row), xml);
    PartialRuleImpl read = ctx.createUnmarshaller()
        .unmarshal(new StreamSource(new StringReader(xml.toString())), PartialRuleImpl.class).getValue();

    assertEquals(row, read);
    assertEquals(18L, read.getAlternative(age).getValue());
  }
}
