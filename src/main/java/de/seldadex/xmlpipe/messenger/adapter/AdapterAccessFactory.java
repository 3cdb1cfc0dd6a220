/*
 * Picks how the messenger reaches one adapter. WebSocket adapters get a WebSocketAdapterAccess
 * built from their info alone. Every other adapter gets an AdapterAccess that shares this
 * factory's single converter. On container shutdown, a static AdapterAccess shutdown runs.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.callalor.api.WebSocketAdapterInfo;
import de.callalor.api.websocket.WebSocketAdapterAccess;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.message.IBackEndMessageConverter;

import javax.annotation.PreDestroy;

public class AdapterAccessFactory implements IAdapterAccessFactory
{

    private final IBackEndMessageConverter _converter;

    public AdapterAccessFactory(IBackEndMessageConverter converter)
    {
        _converter = converter;
    }

    @Override
    public IAdapterAccess getAdapterAccess(AdapterInfo info)
    { 
        // The WebSocket branch comes first and skips the converter, so only non-WebSocket adapters
        // go through back-end message conversion.
        if(info instanceof WebSocketAdapterInfo)
        {
            return new WebSocketAdapterAccess((WebSocketAdapterInfo) info);
        }
        return new AdapterAccess(info, _converter);
    }
    
    /**
     * The container runs this when it destroys the bean.
     */
    @PreDestroy
    public void shutdown()
    {
        AdapterAccess.shutdown();
    }
}
