/*
 * Holds a settings record made of a path, a last-update value, an endpoint checksum and a list of
 * endpoint URLs. isValid combines a URL check with a checksum check.
 */
package ru.zalnera.cashregister.commons.repo.remote.endpoints.model;

import java.util.List;

import ru.zalnera.cashregister.commons.utils.UrlUtils;

public class Settings {
    
    public final String path;
    public final Long lastUpdate;
    public final String endpointCheckSum;
    public final List<String> endpointUrls;
    
    public Settings(String path, Long lastUpdate, String endpointCheckSum, List<String> endpointUrls) {
        this.path = path;
        this.lastUpdate = lastUpdate;
        this.endpointCheckSum = endpointCheckSum;
        this.endpointUrls = endpointUrls;
    }
    
    /**
     * The && short-circuits, so validCheckSum runs only when every URL is valid.
     */
    public boolean isValid() {
        return validUrls() && validCheckSum();
    }
    
    /**
     * A null or empty URL list fails. Otherwise the first URL that UrlUtils.validateUrl rejects
     * makes the result false.
     */
    private boolean validUrls() {
        if (endpointUrls == null || endpointUrls.isEmpty()) return false;
        
        for (String url : endpointUrls) {
            if (!UrlUtils.validateUrl(url)) return false;
        }
        
        return true;
    }
    
    private boolean validCheckSum() {
        return true;    // TODO check signature as well;
    }
    
    @Override
    public String toString() {
        return "Settings{" +
                "path='" + path + '\'' +
                ", lastUpdate=" + lastUpdate +
                ", endpointCheckSum='" + endpointCheckSum + '\'' +
                ", endpointUrls=" + endpointUrls +
                '}';
    }
}
