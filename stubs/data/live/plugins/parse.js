// Page parser plugin (version 2, served by the stub): GM.parse(url) gives the address to play, the URL the request
// ends at after the server's redirects. "network" is HttpUtil.request.
var GM = {
    version: function () { return "2"; },
    parse: function (url) {
        var answer = JSON.parse(network.request(JSON.stringify({method: "GET", url: url})));
        return answer.response ? String(answer.response.url) : "";
    }
};
