/*
 * Expression function that takes a prompt, a model name, a temperature and an output length. It
 * converts the four arguments, builds a LanguageModelRequest and calls the rest client
 * synchronously, then returns the model output as a string. Failures raised by the call itself
 * come back as a ScriptException.
 */
package com.torneno.calllanguagemodel.functions;

import com.torneno.calllanguagemodel.api.CallLanguageModelRestClient;
import com.torneno.calllanguagemodel.models.LanguageModelId;
import com.torneno.calllanguagemodel.models.LanguageModelRequest;
import com.torneno.calllanguagemodel.models.LanguageModelResponse;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class CallLanguageModelFunction extends Function {

  private static final long serialVersionUID = 1L;
  public static final String FN_NAME = "callLanguageModelFunction";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  /**
   * Transient, so Java serialization skips it, and a deserialized instance has a null client until
   * the field is set again.
   */
  public transient CallLanguageModelRestClient callLanguageModelRestClient;

  public CallLanguageModelFunction(CallLanguageModelRestClient callLanguageModelRestClient) {
    this.callLanguageModelRestClient = callLanguageModelRestClient;
  }
  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Requires exactly four arguments, with both the minimum and the maximum set to 4.
    check(value, 4, 4);
    String prompt = Type.STRING.castStorage(value[0], context);
    String model = Type.STRING.castStorage(value[1], context);
    Double tempDouble = Type.DOUBLE.castStorage(value[2], context);
    // The double is narrowed to float, so precision beyond float range is dropped; for example,
    // 0.7 becomes 0.7f.
    float temperature = tempDouble.floatValue();
    Integer outputLength = Type.INTEGER.castStorage(value[3], context);
    // valueOf needs an exact, case-sensitive constant name. An unknown name throws
    // IllegalArgumentException here, before any metric or request, and outside the try block, so
    // it is not wrapped in a ScriptException.
    LanguageModelId modelEnum = LanguageModelId.valueOf(model);
    // The metric key appends the raw model string with no separator after "model".
    ProductMetricsAggregatedDataCollector.recordData("callLanguageModel.model"+model);
    LanguageModelRequest llmReq = new LanguageModelRequest(prompt, outputLength, temperature);
    ProductMetricsAggregatedDataCollector.recordData("callLanguageModel.sendMessage");
    try {
      // The client has already turned an IOException into a normal response, so only
      // URISyntaxException or runtime exceptions reach this catch.
      LanguageModelResponse llmResp = callLanguageModelRestClient.callLanguageModel(modelEnum, llmReq);
      return Type.STRING.valueOf(llmResp.getModelOutput());
    } catch (Exception e) {
      throw new ScriptException(e);
    }

  }
}
