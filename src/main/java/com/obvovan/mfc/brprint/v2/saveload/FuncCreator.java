/*
 * Gson instance creator for functions: for each requested type it calls findFunc on the function
 * factory, and Gson then fills the returned object's fields. It remembers the last result in
 * createdFunc, which SubFuncListDeserializer reads as the parent of the sub-function list being
 * read. The classMap lists the nine function classes accepted under CLASSNAME.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.v2.dev.func.CopyFunc;
import com.obvovan.mfc.brprint.v2.dev.func.EWSFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.FuncFactory;
import com.obvovan.mfc.brprint.v2.dev.func.NullFunc;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.dev.func.ScanFunc;
import com.obvovan.mfc.brprint.v2.dev.func.SettingFunc;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import lombok.Getter;

class FuncCreator implements InstanceCreator<FuncBase>, ClassNamedDeserializer.ClassMapProvider {

	@Getter
	public final ElementClassMap classMap = new ElementClassMap()
			.put(CopyFunc.class)
			.put(FaxFunc.class)
			.put(FaxRxFunc.class)
			.put(FaxTxFunc.class)
			.put(NullFunc.class)
			.put(PrintFunc.class)
			.put(ScanFunc.class)
			.put(SettingFunc.class)
            .put(EWSFunc.class);

	private final FuncFactory funcFactory;
	@Getter
	private FuncBase createdFunc;

	public FuncCreator(FuncFactory funcFactory) {
		this.funcFactory = funcFactory;
	}

	@Override
	public FuncBase createInstance(Type type) {
        FuncBase func = funcFactory.findFunc(type);
        // createdFunc is assigned before the null check, so a failed lookup resets it to null and
        // a following sub-function list is rejected.
        this.createdFunc = func;
        if(func == null) {
            throw new JsonParseException("can't create func=" + type);
        }
		return this.createdFunc;
	}
}
