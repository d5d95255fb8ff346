/*
 * Serves the product information map from ProductProperties at /oauth/product_info. The map is
 * returned as the response body and serialized by Spring's message converters.
 */
package com.sysavio.neptune.sso.mvc;

import com.sysavio.neptune.ProductProperties;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ConfigurationController {
    /**
     * Injected through the setter below and read again on every request.
     */
    private ProductProperties productProperties;
        
    @RequestMapping("/oauth/product_info")
    public @ResponseBody Map<String,String> getProductInfo() throws Exception {
        return productProperties.getProductInfo();
    }
    
    @Autowired    
    public void setProductProperties(ProductProperties productProperties) {
        this.productProperties = productProperties;
    }
}
