// The trade guide pages: the logged-in account's money, positions and orders as plain rows, asked
// for with pbE.tradeQuery and redrawn from the replies the guide hands to callback; an order or deal
// push asks again. The rows go under the page's title (and its buttons).
document.body.insertAdjacentHTML('beforeend', '<div id="account"></div><h4>资金</h4><ul id="money"></ul>'
  + '<h4>持仓</h4><ul id="positions"></ul><h4>委托</h4><ul id="orders"></ul>');
var MONEY = 6012, POSITIONS = 6014, ORDERS = 6019;
function ask() { [MONEY, POSITIONS, ORDERS].forEach(function (f) { pbE.tradeQuery(f); }); }
function rows(id, list, cells) {
  var ul = document.getElementById(id);
  ul.innerHTML = '';
  list.forEach(function (r) {
    var li = document.createElement('li');
    li.textContent = cells(r).join('  ');
    ul.appendChild(li);
  });
}
function side(r) { return r['112'] === '0' ? '买' : '卖'; }
function callback(data) {
  var d = typeof data === 'string' ? JSON.parse(data) : data;
  if (d.functionNO === 56005 || d.functionNO === 56006) return ask();
  var list = d.jData && d.jData.data;
  if (!list || d.errorCode < 0) return;
  if (d.functionNO === MONEY) rows('money', list, function (r) {
    return ['资金账号 ' + r['51'], '权益 ' + r['102'], '可用 ' + r['111'], '保证金 ' + r['103'], '盈亏 ' + r['141']];
  });
  if (d.functionNO === POSITIONS) rows('positions', list, function (r) {
    return [r['64'] || r['63'], side(r), r['135'] + '手', '成本 ' + r['136'], '盈亏 ' + r['141']];
  });
  if (d.functionNO === ORDERS) rows('orders', list, function (r) {
    return [r['64'] || r['63'], side(r), '价格 ' + r['129'], r['130'] + '手', r['157']];
  });
}
function doRefresh() { ask(); }
function onPageShow() { ask(); }
document.getElementById('account').textContent = JSON.parse(pbHQ.getTradeCurrentConnectionCID()).TradeKey_Login_Account || '';
ask();
