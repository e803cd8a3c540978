// { "framework": "Vue" }
/**
 * 注册企业：绑定时手机号未加入任何企业（已验证过手机号），填写企业名称和姓名，成为该企业管理员。
 * 原生方法由 WeexRegisterCompanyModule、WeexRegisterPhoneModule 提供。
 */
var companyModule = weex.requireModule('WeexRegisterCompanyModule');
var phoneModule = weex.requireModule('WeexRegisterPhoneModule');

var inputStyle = { height: '88px', fontSize: '30px', borderBottomWidth: '1px', borderBottomColor: '#dddddd' };

new Vue({
  el: '#root',
  data: {
    tenantname: '',
    name: ''
  },
  methods: {
    register: function () {
      companyModule.registerCompanyAndName({ tenantname: this.tenantname, name: this.name }, function () {});
    },
    back: function () {
      phoneModule.gobackToLoginCtrl({});
    }
  },
  render: function (h) {
    var self = this;
    return h('div', { style: { flex: 1, backgroundColor: '#ffffff' } }, [
      h('div', { style: { flexDirection: 'row', height: '96px', alignItems: 'center', backgroundColor: '#00A1E9' } }, [
        h('text', { style: { width: '160px', color: '#ffffff', fontSize: '30px', paddingLeft: '24px' }, on: { click: self.back } }, '返回登录'),
        h('text', { style: { flex: 1, textAlign: 'center', color: '#ffffff', fontSize: '34px' } }, '注册企业'),
        h('text', { style: { width: '160px' } }, '')
      ]),
      h('div', { style: { padding: '40px' } }, [
        h('text', { style: { fontSize: '26px', color: '#888888' } }, '该手机号未绑定企业号，注册后即成为企业管理员'),
        h('input', { attrs: { placeholder: '请输入企业名称', value: self.tenantname }, style: inputStyle, on: { input: function (e) { self.tenantname = e.value; } } }),
        h('input', { attrs: { placeholder: '请输入您的姓名', value: self.name }, style: inputStyle, on: { input: function (e) { self.name = e.value; } } }),
        h('text', { style: { marginTop: '40px', height: '88px', lineHeight: '88px', textAlign: 'center', fontSize: '32px', color: '#ffffff', backgroundColor: '#00A1E9', borderRadius: '8px' }, on: { click: self.register } }, '完成注册')
      ])
    ]);
  }
});
