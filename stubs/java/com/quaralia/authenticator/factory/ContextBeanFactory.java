// Stand-in for the SSO server's ContextBeanFactory: the services the server is configured with.
package com.quaralia.authenticator.factory;

import com.quaralia.authenticator.mgt.IQrCodeService;
import com.quaralia.core.utils.container.ContainerFactory;

public class ContextBeanFactory
{
    private static final ContextBeanFactory INSTANCE = new ContextBeanFactory();

    public static ContextBeanFactory getInstance() {
        return INSTANCE;
    }

    public IQrCodeService getOpenIQrCodeServiceResolver() {
        return ContainerFactory.getContainInfo().getComponent(IQrCodeService.class);
    }
}
